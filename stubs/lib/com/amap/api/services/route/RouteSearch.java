// Stand-in for AMap search SDK's com.amap.api.services.route.RouteSearch. The route server can't be reached, so a
// drive query is answered locally: one straight path from start to target, haversine length, time at a fixed
// 30 km/h, a taxi fare from a simple tariff, delivered on the main thread with code 1000 (success).
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RouteSearch {
    private static final int CODE_SUCCESS = 1000;
    private static final double EARTH_RADIUS_M = 6371000.0;
    private static final double SPEED_M_PER_S = 30000.0 / 3600.0;
    private static final float TAXI_BASE_YUAN = 13f, TAXI_BASE_M = 3000f, TAXI_YUAN_PER_KM = 2.3f;

    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int errorCode);

        void onDriveRouteSearched(DriveRouteResult result, int errorCode);

        void onWalkRouteSearched(WalkRouteResult result, int errorCode);

        void onRideRouteSearched(RideRouteResult result, int errorCode);
    }

    public static class FromAndTo {
        private final LatLonPoint from;
        private final LatLonPoint to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }

        public LatLonPoint getFrom() {
            return from;
        }

        public LatLonPoint getTo() {
            return to;
        }
    }

    public static class DriveRouteQuery {
        private final FromAndTo fromAndTo;

        /**
         * The mode, passedByPoints, avoidPolygons and avoidRoad arguments are dropped, so every
         * query gives the same straight line. The real query keeps them, and the server routes
         * through the waypoints and around the avoided areas.
         */
        public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedByPoints,
                               List<List<LatLonPoint>> avoidPolygons, String avoidRoad) {
            this.fromAndTo = fromAndTo;
        }

        public FromAndTo getFromAndTo() {
            return fromAndTo;
        }
    }

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private OnRouteSearchListener mListener;

    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        mListener = listener;
    }

    public void calculateDriveRouteAsyn(DriveRouteQuery query) {
        final LatLonPoint from = query.getFromAndTo().getFrom(), to = query.getFromAndTo().getTo();
        final float distance = (float) haversine(from, to);
        long duration = Math.round(distance / SPEED_M_PER_S);
        // The fare comes from a fixed local tariff, not from the server. For example, 10 km gives
        // 13 + 7 × 2.3 = 29.1 yuan, and at 30 km/h that trip takes 1200 s.
        float taxiCost = TAXI_BASE_YUAN + Math.max(0f, distance - TAXI_BASE_M) / 1000f * TAXI_YUAN_PER_KM;
        DriveStep step = new DriveStep(Arrays.asList(from, to));
        DrivePath path = new DrivePath(distance, duration, Collections.singletonList(step));
        final DriveRouteResult result = new DriveRouteResult(Collections.singletonList(path), from, to, taxiCost);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) mListener.onDriveRouteSearched(result, CODE_SUCCESS);
            }
        });
    }

    private static double haversine(LatLonPoint a, LatLonPoint b) {
        double dLat = Math.toRadians(b.getLatitude() - a.getLatitude());
        double dLng = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a.getLatitude()))
                * Math.cos(Math.toRadians(b.getLatitude())) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.sqrt(Math.min(1, h)));
    }
}
