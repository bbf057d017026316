/*
 * Declares two authorized GETs for filter data. The first is selected by an int
 * teleportFilterVersion query parameter, always sent, and returns FilterData. The second takes no
 * parameters and returns TeleportData from a different model package.
 */
package com.obrivia.app.api;

import com.obrivia.app.models.teleport.version1.FilterData;
import com.obrivia.app.models.teleport.version2.TeleportData;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

import rx.Observable;

public class FilterRequests {

    public interface FilterService {

        @GET("teleport/filters")
        Observable<FilterData> getFilterData(@Header("Authorization") String token, @Query("teleportFilterVersion") int teleportFilterVersion);

        @GET("teleport/filters_v2")
        Observable<TeleportData> getFiltersArrayData(@Header("Authorization") String token);
    }


}
