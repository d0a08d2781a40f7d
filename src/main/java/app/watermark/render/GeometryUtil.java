package app.watermark.render;

import android.graphics.PointF;

/**
 * 几何相关的工具类
 */
public class GeometryUtil {

    /**
     * 两点之间的距离
     *
     * @param a 第一个点的坐标
     * @param b 第二个点的坐标
     * @return 点a到点b的距离
     */
    public static final double distance(PointF a, PointF b) {
        return Math.sqrt(Math.pow(b.x - a.x, 2) + Math.pow(b.y - a.y, 2));
    }

    /**
     * @param A 直线上的点A
     * @param B 直线上的点B
     * @param C 需要计算的距离点的坐标
     * @return 点C到直线AB的距离
     */
    public static final double distanceToLine(PointF A, PointF B, PointF C) {
        double distance = Math.sqrt((B.x - A.x) * (B.x - A.x) + (B.y - A.y) * (B.y - A.y));
        // This is the absolute cross product, twice the triangle's area. Dividing by |AB| gives
        // its height. For A(0,0), B(4,0), C(1,3): 12 / 4 = 3. If A equals B the result is NaN.
        double Area_of_triangle = Math.abs((C.x - A.x) * (B.y - A.y) - (C.y - A.y) * (B.x - A.x));
        return Area_of_triangle / distance;
    }
}
