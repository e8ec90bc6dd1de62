// Stand-in for AMap search SDK's com.amap.api.services.route.WalkRouteResult (only the type is used; no such search is issued).
package com.amap.api.services.route;

public class WalkRouteResult {
}
