package app.sticker2;

import android.graphics.PointF;
import android.util.Log;

import java.util.List;

public class LassoPolygon {
    public int pointCount;
    public float[] xs, ys;

    /**
     * Coordinates are copied, so later changes to the list have no effect.
     */
    public LassoPolygon(List<PointF> polygon) {
        pointCount = polygon.size();
        xs = new float[pointCount];
        ys = new float[pointCount];

        for(int i=0; i<pointCount; i++) {
            xs[i] = polygon.get(i).x;
            ys[i] = polygon.get(i).y;
        }

        Log.d("lasso", "lasso size:" + pointCount);
    }

    /**
     * 지정된 점이 폴리곤 내에 있는지 확인한다
     * @param x 지정된 점의 X좌표
     * @param y 지정된 점의 Y좌표
     * @return true : 지정된 점이 폴리곤 내에 있는 경우, false : 폴리곤 밖에 있는 경우
     */
    public boolean contains(float x, float y) {
        boolean in = false;
        // Even-odd ray casting toward smaller x. j trails i, so the first pass closes the edge
        // from the last vertex. No points yield false.
        int j = pointCount - 1;
        for (int i = 0; i < pointCount; i++) {
            // The half-open bounds count a vertex on the ray once and skip horizontal edges, so
            // the division below never has ys[j] equal to ys[i].
            if (((ys[i] < y) && (ys[j] >= y)) || ((ys[j] < y) && (ys[i] >= y))) {
                if (xs[i] + (y - ys[i]) / (ys[j] - ys[i]) * (xs[j] - xs[i]) < x) {
                    in = !in;
                }
            }
            j = i;
        }
        return in;
    }




}
