package org.lorvenia.simulation;

import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

/**
 * Builds one Bezier curve with all points as control points, evaluated with de Casteljau's algorithm and
 * flattened into straight segments. The curve starts at the first and ends at the last point and stays
 * inside the convex hull of the points.
 */
public class Bezier2
{
	float points[][];

	public
	Bezier2(float[] x, float[] y)
	{
		points = new float[x.length][2];
		for (int i = 0; i < x.length; i++)
		{
			points[i][0] = x[i];
			points[i][1] = y[i];
		}
	}

	public
	Bezier2(Point2D.Float[] point)
	{
		points = new float[point.length][2];
		for (int i = 0; i < point.length; i++)
		{
			points[i][0] = (float) point[i].getX();
			points[i][1] = (float) point[i].getY();
		}
	}

	/**
	 * Each gap between two control points gives STEPS straight lines, as in CubicSpline.
	 */
	static int STEPS=10;

	public GeneralPath
	createPath()
	{
		int n = STEPS * (points.length - 1);
		GeneralPath path = new GeneralPath();
		path.moveTo(points[0][0], points[0][1]);
		for (int j = 1; j <= n; j++)
		{
			float p[] = eval(j / (float) n);
			path.lineTo(p[0], p[1]);
		}
		return path;
	}

	/** point of the curve at u (0..1) */
	float[]
	eval(float u)
	{
		float x[] = new float[points.length];
		float y[] = new float[points.length];
		for (int i = 0; i < points.length; i++)
		{
			x[i] = points[i][0];
			y[i] = points[i][1];
		}
		// de Casteljau: repeated linear interpolation between neighbours
		for (int r = 1; r < points.length; r++)
		{
			for (int i = 0; i < points.length - r; i++)
			{
				x[i] = (1 - u) * x[i] + u * x[i+1];
				y[i] = (1 - u) * y[i] + u * y[i+1];
			}
		}
		return new float[] { x[0], y[0] };
	}
}
