/*
 * Flattens the stroked shape into a polyline whose points carry the running path length. It scales
 * every glyph's horizontal position by the ratio of path length to text width. It then finds the
 * segment under each glyph's centre and places and rotates the glyph outline there. The glyph
 * vector is built once in the constructor and reused on every call.
 */
package com.meltavan.common;

import java.awt.Font;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.FlatteningPathIterator;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

/**
 * A stroke that lays the glyphs of a text along a shape, one after another, with the spacing
 * stretched so that the text fills the whole path. Each glyph stands upright on the path, turned
 * to the path's direction at its centre.
 */
public class CreateShape implements Stroke {
	private final GlyphVector glyphs;

	public CreateShape(String text, Font font) {
		// Identity transform, antialiasing on, and fractional metrics on, so glyph advances are
		// not rounded to whole pixels.
		glyphs = font.createGlyphVector(new FontRenderContext(null, true, true), text);
	}

	public Shape createStrokedShape(Shape shape) {
		// the path as points {x, y, length of the path up to here}
		List<float[]> points = new ArrayList<>();
		float[] coords = new float[6];
		float length = 0;
		// A flatness of 0.5 turns curves into straight segments that stray at most half a unit
		// from the curve.
		for (PathIterator it = new FlatteningPathIterator(shape.getPathIterator(null), 0.5); !it.isDone(); it.next()) {
			int type = it.currentSegment(coords);
			// The closing edge back to the subpath's start is never added, so no text is placed
			// along it.
			if (type == PathIterator.SEG_CLOSE) {
				continue;
			}
			// Only a LINETO adds distance; a MOVETO adds a point that carries the current running
			// length unchanged.
			if (type == PathIterator.SEG_LINETO && !points.isEmpty()) {
				float[] last = points.get(points.size() - 1);
				length += (float) Point2D.distance(last[0], last[1], coords[0], coords[1]);
			}
			points.add(new float[] { coords[0], coords[1], length });
		}

		GeneralPath result = new GeneralPath();
		double width = glyphs.getLogicalBounds().getWidth();
		// Returns an empty path when there is nowhere to draw or nothing to draw, which also keeps
		// the factor below free of division by zero.
		if (length == 0 || width == 0) {
			return result;
		}
		// For example, a path 300 long and text 100 wide give a factor of 3. A glyph at x 10 with
		// advance 8 then has its centre at (10 + 4) * 3 = 42 along the path.
		double factor = length / width;
		int segment = 1;
		for (int i = 0; i < glyphs.getNumGlyphs(); i++) {
			Point2D position = glyphs.getGlyphPosition(i);
			float advance = glyphs.getGlyphMetrics(i).getAdvance();
			double centre = (position.getX() + advance / 2) * factor;
			// The segment index only moves forward, because glyph centres grow from left to right.
			// It stops at the first point whose running length reaches the centre, or at the last
			// point for centres beyond the end.
			while (segment < points.size() - 1 && points.get(segment)[2] < centre) {
				segment++;
			}
			float[] from = points.get(segment - 1);
			float[] to = points.get(segment);
			// This is the fraction of the way through the segment. For example, points at lengths
			// 40 and 50 with a centre of 42 give t = 0.2. A zero-length segment gives 0.
			double t = to[2] > from[2] ? (centre - from[2]) / (to[2] - from[2]) : 0;
			AffineTransform at = AffineTransform.getTranslateInstance(from[0] + t * (to[0] - from[0]),
					from[1] + t * (to[1] - from[1]));
			at.rotate(Math.atan2(to[1] - from[1], to[0] - from[0]));
			// The transforms apply to the outline in reverse order. The glyph is first shifted so
			// the middle of its baseline sits at the origin, then turned to the segment's
			// direction, then moved to the point on the path.
			at.translate(-position.getX() - advance / 2, -position.getY());
			result.append(at.createTransformedShape(glyphs.getGlyphOutline(i)), false);
		}
		return result;
	}
}
