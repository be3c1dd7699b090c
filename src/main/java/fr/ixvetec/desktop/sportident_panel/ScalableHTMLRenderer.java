/*
 * Renders HTML at an adjustable zoom by handing out a view factory that wraps the root HTML
 * element in a scaling block view and splits paragraph rows into small fragments. The block view
 * lays its children out at unzoomed width, multiplies every reported span by the zoom, paints
 * through a scaled transform and converts positions both ways. This keeps caret placement and hit
 * testing in line with what is drawn.
 */
package fr.ixvetec.desktop.sportident_panel;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.FlowView;
import javax.swing.text.Position;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.BlockView;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.ParagraphView;

public final class ScalableHTMLRenderer extends HTMLEditorKit
{
	/**
	 * One factory serves every document, and its block views read the enclosing _zoomFactor on
	 * each call, so a changed zoom needs no new factory.
	 */
	private final transient ViewFactory _factory = new MyViewFactory();
	private float _zoomFactor;

	public ScalableHTMLRenderer(final float zoomFactor)
	{
		_zoomFactor = zoomFactor;
	}

	/**
	 * Only stores the value, which the block views use at their next layout, paint or span query;
	 * nothing here triggers a relayout.
	 */
	void setZoomFactor(final float zoom)
	{
		_zoomFactor = zoom;
	}

	@Override
	public ViewFactory getViewFactory()
	{
		return _factory;
	}

	private static final class HTMLParagraphView extends ParagraphView
	{
		/**
		 * The maximum number of characters we allow in a view created
		 * for html text.
		 */
		private static final int MAX_VIEW_SIZE = 100;

		HTMLParagraphView(final Element element)
		{
			super(element);
			// Set a new strategy which breaks up a ParagraphView into smaller
			// views.
			strategy = new HTMLFlowStrategy();
		}

		/**
		 * Strategy class which breaks up ParagraphView into smaller views.
		 */
		static final class HTMLFlowStrategy extends FlowStrategy
		{
			/**
			 * Create the view for a row and cut it down to a fragment
			 * of at most MAX_VIEW_SIZE characters when it is bigger.
			 */
			@Override
			public View createView(final FlowView fv, final int startOffset, final int spanLeft, final int rowIndex)
			{
				View view = super.createView(fv, startOffset, spanLeft, rowIndex);
				// A row view covering offsets 0 to 250 is cut to a fragment covering offsets 0 to
				// 100.
				if (view.getEndOffset() - view.getStartOffset() > MAX_VIEW_SIZE)
				{
					view = view.createFragment(startOffset, startOffset + MAX_VIEW_SIZE);
				}
				return view;
			}
		}

		@Override
		public int getResizeWeight(final int axis)
		{
			// A weight of zero keeps paragraphs from stretching or shrinking with the space their
			// parent offers.
			return 0;
		}
	}

	private final class MyViewFactory extends HTMLEditorKit.HTMLFactory implements ViewFactory
	{
		@Override
		public View create(final Element elem)
		{
			final AttributeSet attrs = elem.getAttributes();

			/* Create special View for paragraph, which breaks up big views. */
			final Object elementName = attrs.getAttribute("$ename");
			// Elements carrying "$ename" skip the tag checks below and fall through to the
			// superclass factory.
			final Object nameAttr = elementName != null ? null : attrs.getAttribute(StyleConstants.NameAttribute);
			if (nameAttr instanceof HTML.Tag tag)
			{
				if (tag == HTML.Tag.HTML)
					{ return new HTMLBlockView(elem); }
				else if (tag == HTML.Tag.IMPLIED)
				{
					// Implied paragraphs with white-space pre keep the default view, so their text
					// is not cut into 100-character fragments.
					final String ws = (String)elem.getAttributes().getAttribute(CSS.Attribute.WHITE_SPACE);
					if (ws != null && ws.equals("pre"))
					{
						return super.create(elem);
					}
					return new HTMLParagraphView(elem);
				}
				else if (tag == HTML.Tag.P || tag == HTML.Tag.H1 || tag == HTML.Tag.H2 || tag == HTML.Tag.H3 || tag == HTML.Tag.H4 || tag == HTML.Tag.H5 || tag == HTML.Tag.H6 || tag == HTML.Tag.DT)
					{ return new HTMLParagraphView(elem); }
			}
			// Otherwise, let the superclass handle the rest.
			return super.create(elem);
		}
	}

	private final class HTMLBlockView extends BlockView
	{
		HTMLBlockView(final Element elem)
		{
			super(elem, View.Y_AXIS);
		}

		@Override
		protected void layout(final int width, final int height)
		{
			// An unbounded width is ignored, leaving the previous layout in place; otherwise at
			// zoom 2 a width of 800 lays the children out in 400, which painting then doubles back
			// to 800.
			if (width < Integer.MAX_VALUE) {
				super.layout((int)(width / _zoomFactor), (int)(height * _zoomFactor));
			}
		}

		@Override
		public void paint(final Graphics g, final Shape allocation)
		{
			final Graphics2D g2d = (Graphics2D)g;
			final AffineTransform old = g2d.getTransform();
			// The original transform is restored after painting, so anything drawn later on the
			// same Graphics is not zoomed.
			g2d.scale(_zoomFactor, _zoomFactor);
			super.paint(g2d, allocation);
			g2d.setTransform(old);
		}

		@Override
		public float getMinimumSpan(final int axis)
		{
			// Spans are scaled so the parent reserves the zoomed size, for example a preferred
			// width of 300 at zoom 1.5 reports 450.
			return super.getMinimumSpan(axis) * _zoomFactor;
		}

		@Override
		public float getMaximumSpan(final int axis)
		{
			return super.getMaximumSpan(axis) * _zoomFactor;
		}

		@Override
		public float getPreferredSpan(final int axis)
		{
			return super.getPreferredSpan(axis) * _zoomFactor;
		}

		@Override
		public Shape modelToView(final int pos, final Shape a, final Position.Bias b) throws BadLocationException
		{
			Rectangle alloc = a.getBounds();
			final Shape s = super.modelToView(pos, alloc, b);
			alloc = s.getBounds();
			// Each rectangle field is multiplied by the zoom and truncated to an int, moving the
			// unzoomed layout rectangle into screen coordinates.
			alloc.x *= _zoomFactor;
			alloc.y *= _zoomFactor;
			alloc.width *= _zoomFactor;
			alloc.height *= _zoomFactor;
			return alloc;
		}

		@Override
		public int viewToModel(final float x, final float y, final Shape a, final Position.Bias[] bias)
		{
			Rectangle alloc = a.getBounds();
			// Reverses modelToView by dividing the allocation and the point by the zoom, so a
			// click at x 200 under zoom 2 is looked up at x 100.
			alloc.x /= _zoomFactor;
			alloc.y /= _zoomFactor;
			alloc.width /= _zoomFactor;
			alloc.height /= _zoomFactor;
			final float newX = x / _zoomFactor;
			final float newY = y / _zoomFactor;
			return super.viewToModel(newX, newY, alloc, bias);
		}
	}
}
