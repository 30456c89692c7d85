/*
 * Helpers for android.graphics.Matrix. They read rotation and scale out of its nine values and
 * carry those nine values through a Parcel or a ';'-separated string; writeMatrix and readMatrix
 * share the same nine-float layout.
 */
package lu.belviria.smartpostcard.utils;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Parcel;

import java.util.StringTokenizer;

public class MatrixUtils {
	public static RectF getNormalizedRectF(Matrix matrix,int width,int height) {
		float[] matrixValues = new float[9];
		matrix.getValues(matrixValues);

		final float translateX = matrixValues[Matrix.MTRANS_X];
		final float translateY = matrixValues[Matrix.MTRANS_Y];

		final float scaleX = matrixValues[Matrix.MSCALE_X];
		final float skewY  = matrixValues[Matrix.MSKEW_Y];

		return new RectF();
	}
	public static int getOrientation(Matrix matrix){
		float[] matrixValues = new float[9];
		matrix.getValues(matrixValues);
		
		// atan2 of the skew-y and scale-x entries gives the rotation in radians, rounded here to
		// whole degrees; a 90-degree rotation has skewY 1 and scaleX 0, giving 90.
		int angle = (int) Math.round(Math.atan2(matrixValues[Matrix.MSKEW_Y], matrixValues[Matrix.MSCALE_X])*(180/Math.PI));
		// atan2 yields -180 to 180 degrees, so negatives are shifted up: a -90-degree rotation
		// becomes 270.
		if (angle < 0){
			angle += 360;
		}
		return angle;
	}
	public static float getScale(Matrix matrix,int width, int height) {
		float[] matrixValues = new float[9];
		matrix.getValues(matrixValues);

		final float scaleX = matrixValues[Matrix.MSCALE_X];
		final float skewY  = matrixValues[Matrix.MSKEW_Y];
		// This is the length of the first column, which stays the uniform scale under rotation:
		// scale 2 at 90 degrees has scaleX 0 and skewY 2, giving 2.
		return (float) Math.sqrt(scaleX * scaleX + skewY * skewY);
	}
	public static String matrixToString(Matrix drawMatrix){
		String retString = "";
		if (drawMatrix != null){
			float[] matrixValues = new float[9];
			drawMatrix.getValues(matrixValues);
			for (int i = 0; i< matrixValues.length;i++){
				retString = retString + matrixValues[i];
				if (matrixValues.length != i-1){
					retString = retString +";";
				}
			}
		}
		return retString;
	}
	public static Matrix readMatrix(Parcel in){
		float[] matrixValues = new float[9];
		in.readFloatArray(matrixValues);
		Matrix myDrawMatrix = new Matrix();
		myDrawMatrix.setValues(matrixValues);
		return myDrawMatrix;
	}
	public static Matrix stringToMatrix(String in){
		Matrix myDrawMatrix = null;
		if (in != null){
			float[] matrixValues = new float[9];
			// StringTokenizer skips empty tokens, so consecutive or trailing ';' characters
			// produce no entries.
			StringTokenizer texteDecoupe = new StringTokenizer(in,";",false);
			int i =0;
			while (texteDecoupe.hasMoreTokens()){
				String s = texteDecoupe.nextToken();
				matrixValues[i]=Float.parseFloat(s);
				i++;
			}
			myDrawMatrix = new Matrix();
			myDrawMatrix.setValues(matrixValues);
		}
		return myDrawMatrix;
	}
	public static void writeMatrix(Parcel out, Matrix m){
		Matrix matrix = new Matrix();
		// A null matrix is written as the identity, so the parcel always carries nine floats for
		// readMatrix.
		if (m != null){
			matrix = m;
		}
		float[] matrixValues = new float[9];
		matrix.getValues(matrixValues);
		out.writeFloatArray(matrixValues);
	}
}
