package fr.ixvetec.desktop.release;

import fr.ixvetec.IxveTec;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

/**
 * Service de recherche des versions déployées de l'application.
 * Ce service contacte un serveur distant pour obtenir la version la plus récente de l'application.
 */
@ExcludeFromJacocoGeneratedReport
public final class ReleaseFetchService {

    /** Adresse url du distribution server. */
    private static final String DISTRIBUTION_SERVER_URL = "https://updates.example/wp-content/geraid/version.php";

    /**
     * Récupère le nom du ficher tar contenant la dernière version de IxveTec.
     *
     * @return Le nom du ficher tar, renvoie l'objet {@code null} si la version n'est pas trouvée.
     */
    public static String getTarballName() {
        try (final HttpClient client = HttpClient.newBuilder()
                .followRedirects(HttpClient.Redirect.NORMAL)
                .connectTimeout(Duration.ofSeconds(10))
                .build()) {

            final HttpRequest request = HttpRequest.newBuilder()
                    .uri(URI.create(DISTRIBUTION_SERVER_URL))
                    .header("User-Agent", "IxveTec/" + IxveTec.getVersion())
                    .timeout(Duration.ofSeconds(10))
                    .GET()
                    .build();

            final HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());

            final int status = response.statusCode();
            if (status == HttpURLConnection.HTTP_OK) {
                return response.body().trim();
            }
        } catch (final IOException ignored) {
            // Ignored
        } catch (final InterruptedException ex) {
            Thread.currentThread().interrupt();
        }

        return null;
    }
}
