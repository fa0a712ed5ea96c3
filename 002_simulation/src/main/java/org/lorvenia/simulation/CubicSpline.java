package org.lorvenia.simulation;

import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

/**
 * Builds a natural cubic spline through the points, one cubic per gap for each coordinate, and
 * flattens it into straight segments.
 */
public class CubicSpline 
{
	float points[][];

	public
	CubicSpline(float[] x, float[] y)
	{
		// Points are read pairwise by index, so y must be at least as long as x.
		points = new float[x.length][2];
		for (int i = 0; i < x.length; i++)
		{
			points[i][0] = x[i];
			points[i][1] = y[i];
		}
	}

	public
	CubicSpline(Point2D.Float[] point)
	{
		points = new float[point.length][2];
		for (int i = 0; i < point.length; i++)
		{
			points[i][0] = (float) point[i].getX();
			points[i][1] = (float) point[i].getY();
		}
	}

	/**
	 * Each gap is drawn as STEPS straight lines. For example, 4 points give 3 gaps and 30 lineTo
	 * calls.
	 */
	static int STEPS=10;

	public GeneralPath
	createPath()
	{
		// Needs at least two points, because calcNaturalCubic reads x[1].
		Cubic calcx[] = calcNaturalCubic(points.length-1, points, 0);
	    Cubic calcy[] = calcNaturalCubic(points.length-1, points, 1);

		GeneralPath path = new GeneralPath();
		path.moveTo(calcx[0].eval(0), calcy[0].eval(0));
		
		for (int i = 0; i < calcx.length; i++)
		{
			for (int j = 1; j <= STEPS; j++) 
			{
	        	float u = j / (float) STEPS;
	          	path.lineTo(calcx[i].eval(u), calcy[i].eval(u));
	        }
    	}

    	return path;
	}

	/**
	 * n is the number of gaps, one less than the point count. coord 0 selects x and 1 selects y.
	 */
	Cubic[]
	calcNaturalCubic(int n, float x[][], int coord)
	{
		float gamma[] = new float[n+1];
		float delta[] = new float[n+1];
		float D[] = new float[n+1];
		
		int i;
		/* We solve the equation [2 1 ] [D[0]]   [3(x[1] - x[0])  ]
		[1 4 1 ] [D[1]]   [3(x[2] - x[0])  ]
		|  1 4 1 | | .  | = |      .         |
		| ..... | | .  |   |      .         |
		[  1 4 1] [D[n]]   [3(x[n] - x[n-2])]
		    [   1 2] [D[n]]   [3(x[n] - x[n-1])]
		    
		by using row operations to convert the matrix to upper triangular
		and then back sustitution.  The D[i] are the derivatives at the knots.
		*/
		
		gamma[0] = 1.0f/2.0f;
		for ( i = 1; i < n; i++) 
		{
	        gamma[i] = 1/(4-gamma[i-1]);
	    }
		gamma[n] = 1/(2-gamma[n-1]);
		
		delta[0] = 3*(x[1][coord]-x[0][coord])*gamma[0];
		for ( i = 1; i < n; i++) 
		{
			delta[i] = (3*(x[i+1][coord]-x[i-1][coord])-delta[i-1])*gamma[i];
		}
		delta[n] = (3*(x[n][coord]-x[n-1][coord])-delta[n-1])*gamma[n];
		
		D[n] = delta[n];
		for ( i = n-1; i >= 0; i--) 
		{
			D[i] = delta[i] - gamma[i]*D[i+1];
		}
		
		/* now compute the coefficients of the cubics */
		Cubic[] cubic = new Cubic[n];
		for (i = 0; i < n; i++)
		{
			// Cubic i runs over u from 0 to 1, from knot i to knot i+1, matching the value and
			// derivative D at both ends.
			cubic[i] = new Cubic(x[i][coord], 
			                     D[i], 
			                     3*(x[i+1][coord] - x[i][coord]) - 2*D[i] - D[i+1],
					      		 2*(x[i][coord] - x[i+1][coord]) + D[i] + D[i+1]);
		}
		
		return cubic;
	}

	public class Cubic
	{
		float a, b, c, d;         /* a + b*u + c*u^2 +d*u^3 */
  
		public
		Cubic(float a, float b, float c, float d)
		{
			this.a = a;
		    this.b = b;
		    this.c = c;
		    this.d = d;
		}
		
		/** evaluate cubic */
 		public float eval(float u) 
 		{
        	// Horner form of a + b*u + c*u^2 + d*u^3.
        	return (((d*u) + c)*u + b)*u + a;
    	}
	}
}
