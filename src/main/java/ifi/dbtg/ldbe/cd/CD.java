/*
 * Approximates a matrix by a sum of rank-one terms. A row sign vector z is greedily flipped to
 * enlarge the norm of w, the signed sum of the rows. The normalized w, called v, gives the term (A
 * v) times v-transposed, and the residual is approximated recursively.
 */
package ifi.dbtg.ldbe.cd;

import ifi.dbtg.ldbe.algebra.IndexOutOfMatrixBoundariesException;
import ifi.dbtg.ldbe.algebra.Matrix;
import ifi.dbtg.ldbe.algebra.NotMatchingSizeException;

import org.apache.log4j.Logger;

public class CD {
	static final Logger logger = Logger.getLogger(CD.class);
	public static final double EPSILON = Math.pow(2.0, -53);
	Matrix M;
	int rowNum, colNum;
	Matrix getApproximation(Matrix a, int num) throws NotMatchingSizeException, IndexOutOfMatrixBoundariesException{
		return new Matrix(getApproximation(a.getDataRef(),a.rowNum(), a.colNum(), num), true);
	}
	
	double[][] getApproximation(double[][] a, int m, int n, int c) throws NotMatchingSizeException, IndexOutOfMatrixBoundariesException {		
		//vector d
		double[] d = new double[m];
		//vector z
		double[] z = new double[m];
		// d holds each row's squared norm and z starts as all +1, so w below starts as the column
		// sums of a.
		for (int i=0;i<m;i++){
			z[i]=1;
			d[i]=0;
			for (int j=0;j<n;j++){
				d[i] += a[i][j]*a[i][j];
			}
		}

		//w	
		double[] w = new double[n];
		for (int i=0;i<n;i++){
			double aux=0;
			for (int j=0;j<m;j++){
				aux += a[j][i]*z[j];
			}
			w[i]=aux;
		}
		
	
		// flip signs in z until no flip improves the result any more
		Integer k = 0;
		double y;
		do{
			double aux;
			y = Double.MIN_VALUE;
				for (int i=0;i<m;i++){
					aux = 0;
					for (int j=0;j<n;j++){
						aux += a[i][j]*w[j];
					}
					
					// d[i] - z[i]*(a_i·w) is a quarter of the gain in the squared norm of w if
					// z[i] were flipped; the row with the largest positive gain is picked.
					if (d[i] - z[i]*aux > y){
						y = d[i] - z[i]*aux;
						k=i;
					}			
				}
		
			if (y <= 0 || Math.abs(y) <= 1E-3){
				k=null;
			} else {
				z[k] *= -1;
				// This keeps w equal to the sum of z[j] times row j: a flip to +1 adds twice row
				// k, and a flip to -1 subtracts it.
				if (z[k] == 1){
					for (int i=0;i<n;i++)
						w[i] += 2 * a[k][i];
				} else {
					for (int i=0;i<n;i++)
						w[i] -= 2 * a[k][i];
				}
			}
		} while (k != null);

		double length=0;
		for (int i=0;i<n;i++){
			length += w[i]*w[i];
		}
		
		length=Math.sqrt(length);
		
		//v
		double[] v = new double[n];
		for (int i=0;i<n;i++){
			v[i]=w[i]/length;
		}
		//b
		double[] b = new double[m];
		for (int i=0;i<m;i++){
			double aux=0;
			for (int j=0;j<n;j++){
				aux += a[i][j]*v[j];
			}
			b[i]=aux;
		}
		//approx matrix
		double[][] approx = new double[m][n];
		for (int i=0;i<m;i++){
				for (int j=0;j<n;j++){
				approx[i][j]=b[i]*v[j];
			}
		}
		
		// The residual a minus this term is approximated with c-1 terms and added, so c terms are
		// summed in total.
		if (c > 1){
			double[][]tmp = new double[m][n];
			for (int i=0;i<m;i++)
				for (int j=0;j<n;j++)
					tmp[i][j] = a[i][j]-approx[i][j];			
			double[][]tmp2 = getApproximation(tmp,m,n, c-1);
			for (int i=0;i<m;i++)
				for (int j=0;j<n;j++)
					approx[i][j] = approx[i][j]+tmp2[i][j];

		}
		
		return approx;
	}	
}
