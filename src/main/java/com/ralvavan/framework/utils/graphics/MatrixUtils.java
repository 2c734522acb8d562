/*
 * Compares a Matrix to the identity within a tolerance, and animates between two matrices by
 * blending their nine values linearly.
 */
package com.ralvavan.framework.utils.graphics;

import android.animation.TypeEvaluator;
import android.graphics.Matrix;

public class MatrixUtils {

    public static boolean isCloseToIdentity(Matrix matrix, float tolerance) {
        if (tolerance < 0) {
            return false;
        }

        float[] identityMat = new float[]{
                1, 0, 0, 0, 1, 0
        };

        float[] matValues = new float[9];
        matrix.getValues(matValues);

        // Only the first six values, the scale, skew and translate entries, are compared; the
        // perspective row is ignored.
        for (int i = 0; i < 6; i++) {
            if (matValues[i] > identityMat[i] + tolerance
                    || matValues[i] < identityMat[i] - tolerance) {
                return false;
            }
        }

        return true;
    }

    static public class MatrixEvaluator implements TypeEvaluator<Matrix> {

        boolean _initialized = false;
        Matrix _result = new Matrix();
        float[] _startValues = new float[9];
        float[] _endValues = new float[9];
        float[] _currentValues = new float[9];

        @Override
        public Matrix evaluate(float fraction, Matrix startValue, Matrix endValue) {

            if (!_initialized) {
                startValue.getValues(_startValues);
                endValue.getValues(_endValues);
            }

            for (int i = 0; i < 9; i++) {
                // Example: fraction 0.25 between a start of 0 and an end of 4 gives 1.
                _currentValues[i] = _startValues[i] * (1 - fraction) + _endValues[i] * fraction;
            }

            // The same Matrix instance is returned on every call, so a caller that keeps it sees
            // it change.
            _result.setValues(_currentValues);
            return _result;
        }
    }

}
