package org.lorvenia.simulation;

import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

/**
 * Builds a B-spline of the given degree with the points as control points and flattens it into straight
 * segments. The knot vector is clamped (open uniform), so the curve starts at the first and ends at the last
 * point. With fewer than degree + 1 points the degree is lowered to the number of points minus one.
 */
public class BSpline
{
	float points[][];
	int degree;

	public
	BSpline(int degree, float[] x, float[] y)
	{
		points = new float[x.length][2];
		for (int i = 0; i < x.length; i++)
		{
			points[i][0] = x[i];
			points[i][1] = y[i];
		}
		this.degree = Math.min(degree, x.length - 1);
	}

	public
	BSpline(int degree, Point2D.Float[] point)
	{
		points = new float[point.length][2];
		for (int i = 0; i < point.length; i++)
		{
			points[i][0] = (float) point[i].getX();
			points[i][1] = (float) point[i].getY();
		}
		this.degree = Math.min(degree, point.length - 1);
	}

	/**
	 * Each gap between two control points gives STEPS straight lines, as in CubicSpline.
	 */
	static int STEPS=10;

	public GeneralPath
	createPath()
	{
		float knots[] = createKnots();
		float uMax = knots[knots.length - 1];
		int n = STEPS * (points.length - 1);

		GeneralPath path = new GeneralPath();
		path.moveTo(points[0][0], points[0][1]);
		for (int j = 1; j <= n; j++)
		{
			float p[] = eval(knots, uMax * j / n);
			path.lineTo(p[0], p[1]);
		}
		return path;
	}

	/**
	 * Clamped knot vector: degree + 1 zeros, the inner knots 1, 2, ..., and degree + 1 times the last value.
	 * Example: 5 points and degree 3 give 0 0 0 0 1 2 2 2 2.
	 */
	float[]
	createKnots()
	{
		int n = points.length;
		float knots[] = new float[n + degree + 1];
		for (int i = 0; i < knots.length; i++)
		{
			if (i <= degree) knots[i] = 0;
			else if (i >= n) knots[i] = n - degree;
			else knots[i] = i - degree;
		}
		return knots;
	}

	/** point of the curve at u, computed with de Boor's algorithm */
	float[]
	eval(float knots[], float u)
	{
		int n = points.length;
		// knot span: knots[span] <= u < knots[span+1]; the end of the curve belongs to the last span
		int span = degree;
		while (span < n - 1 && u >= knots[span + 1]) span++;

		float x[] = new float[degree + 1];
		float y[] = new float[degree + 1];
		for (int j = 0; j <= degree; j++)
		{
			x[j] = points[span - degree + j][0];
			y[j] = points[span - degree + j][1];
		}
		for (int r = 1; r <= degree; r++)
		{
			for (int j = degree; j >= r; j--)
			{
				int i = span - degree + j;
				float alpha = (u - knots[i]) / (knots[i + degree + 1 - r] - knots[i]);
				x[j] = (1 - alpha) * x[j-1] + alpha * x[j];
				y[j] = (1 - alpha) * y[j-1] + alpha * y[j];
			}
		}
		return new float[] { x[degree], y[degree] };
	}
}
