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

    /**
     * Propriété système qui remplace l'adresse de base commune aux adresses du serveur de mise à
     * jour, par exemple {@code -Dixvetec.update.url=http://127.0.0.1:8000/} (terminée par /).
     */
    static final String UPDATE_URL_PROPERTY = "ixvetec.update.url";

    /** Adresse de base commune aux adresses par défaut du serveur de mise à jour. */
    private static final String DEFAULT_SERVER_URL = "https://updates.example/wp-content/geraid/";

    /** Adresse url du distribution server. */
    private static final String DISTRIBUTION_SERVER_URL = "https://updates.example/wp-content/geraid/version.php";

    /**
     * Renvoie l'adresse par défaut donnée, son adresse de base remplacée par la propriété système
     * {@value #UPDATE_URL_PROPERTY} quand celle-ci est définie.
     *
     * @param defaultUrl une adresse du serveur de mise à jour commençant par l'adresse de base par défaut
     * @return l'adresse à contacter
     */
    static String getServerUrl(final String defaultUrl) {
        final String serverUrl = System.getProperty(UPDATE_URL_PROPERTY);
        if (serverUrl == null) {
            return defaultUrl;
        }
        return serverUrl + defaultUrl.substring(DEFAULT_SERVER_URL.length());
    }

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
                    .uri(URI.create(getServerUrl(DISTRIBUTION_SERVER_URL)))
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
