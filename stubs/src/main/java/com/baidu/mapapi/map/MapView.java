// Stand-in for Baidu map SDK's MapView (not on Maven Central): a plain view with no map tiles. It
// draws a grid, the overlays' markers and the my-location point of its BaiduMap, and a drag moves the
// map centre (the touch listener sees each event first).
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class MapView extends View {
    private final BaiduMap map = new BaiduMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean zoomControls = true;
    private float lastX, lastY;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    /**
     * The flag is kept but this stub never draws zoom buttons, whereas the Baidu map view shows or
     * hides its zoom controls.
     */
    public void showZoomControls(boolean show) {
        this.zoomControls = show;
        invalidate();
    }

    public void onDestroy() {
        map.overlays.clear();
        map.touchListener = null;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        map.center.set(w / 2, h / 2);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // The map follows the finger: the point under it stays under it.
                Point c = map.center;
                map.target = map.getProjection().fromScreenLocation(
                        new Point((int) (c.x - (event.getX() - lastX)), (int) (c.y - (event.getY() - lastY))));
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                break;
        }
        if (map.touchListener != null) map.touchListener.onTouch(event);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Satellite mode only darkens the background here, while the Baidu map shows satellite
        // imagery.
        canvas.drawColor(map.mapType == BaiduMap.MAP_TYPE_SATELLITE ? 0xFF3A4A3A : 0xFFF2EFE9);
        paint.setStrokeWidth(1);
        paint.setColor(0xFFDDD8CE);
        int step = (int) (64 * getResources().getDisplayMetrics().density);
        for (int x = map.center.x % step; x < getWidth(); x += step) canvas.drawLine(x, 0, x, getHeight(), paint);
        for (int y = map.center.y % step; y < getHeight(); y += step) canvas.drawLine(0, y, getWidth(), y, paint);
        Projection projection = map.getProjection();
        // Markers are painted in overlay order with zIndex ignored; in the Baidu SDK, zIndex
        // decides which marker lies on top.
        for (Overlay o : map.overlays) {
            if (!(o.options instanceof MarkerOptions)) continue;
            MarkerOptions m = (MarkerOptions) o.options;
            if (m.position == null) continue;
            Point p = projection.toScreenLocation(m.position);
            Bitmap icon = m.icon == null ? null : BitmapFactory.decodeResource(getResources(), m.icon.resourceId);
            if (icon != null) {
                canvas.drawBitmap(icon, p.x - icon.getWidth() / 2f, p.y - icon.getHeight(), null);
            } else {
                paint.setColor(0xFFE8453C);
                canvas.drawCircle(p.x, p.y, 10 * getResources().getDisplayMetrics().density, paint);
            }
        }
        if (map.myLocationEnabled && map.myLocationData != null) {
            Point p = projection.toScreenLocation(new LatLng(map.myLocationData.latitude, map.myLocationData.longitude));
            paint.setColor(0xFF3F8EFC);
            canvas.drawCircle(p.x, p.y, 7 * getResources().getDisplayMetrics().density, paint);
        }
    }
}
