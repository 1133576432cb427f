/*
 * Linearly interpolates between two Point values for property animation: each coordinate is start
 * plus fraction times the distance, so fraction 0.5 from (0,0) to (10,4) gives (5,2).
 */
package call.recorder.phone.recording.view;

import android.animation.TypeEvaluator;

public class PointEvaluator implements TypeEvaluator {
    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        //返回合适的插值对象
        Point start = (Point) startValue;
        Point end = (Point) endValue;
        // 获得X坐标
        float x = start.getX() + fraction * (end.getX() - start.getX());
        // 获得Y坐标
        float y = start.getY() + fraction * (end.getY() - start.getY());
        Point point = new Point(x, y);
        return point;
    }

}
