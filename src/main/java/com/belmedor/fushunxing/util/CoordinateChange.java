/*
 * Turns a Baidu-coordinate point back into approximate GPS (WGS84) latitude and longitude,
 * returned as strings in a LonLatInfo.
 */
package com.belmedor.fushunxing.util;

import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.belmedor.fushunxing.info.LonLatInfo;

public class CoordinateChange {

    /**
     * 百度转GPS坐标系算法
     */

    public static LonLatInfo baiduChangeGPS(GeoPoint geoPoint) {

        LonLatInfo lineLonLatInfo=new LonLatInfo();

        double lat = geoPoint.getLatitudeE6()/1E6;
        double lon = geoPoint.getLongitudeE6()/1E6;

        GeoPoint geoPointSrcTemp = CoordinateConvert
                .fromWgs84ToBaidu(geoPoint);
        double nlat = geoPointSrcTemp.getLatitudeE6() / 1E6;
        double nlon = geoPointSrcTemp.getLongitudeE6() / 1E6;
        // Runs the forward WGS84-to-Baidu conversion on the Baidu point and subtracts the offset
        // it adds. If 41.0 maps to 41.006, gLat is 82.0 - 41.006 = 40.994.
        double gLat = lat * 2 - nlat;
        double gLong = lon * 2 - nlon;
        lineLonLatInfo.setLat(gLat+"");
        lineLonLatInfo.setLng(gLong+"");

       return lineLonLatInfo;

    }
}
