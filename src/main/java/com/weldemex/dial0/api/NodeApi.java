/*
 * Fetches one page of nodes for the organization named in the request header, in two shapes: a
 * Single for a one-shot load and an Observable for stream-based callers.
 */
package com.weldemex.dial0.api;

import com.weldemex.dial0.pojo.NodesGetPojo;

import io.reactivex.Observable;
import io.reactivex.Single;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

public interface NodeApi {

    @GET("v1/nodes")
    Single<NodesGetPojo> getNodesByOrganizationId(@Header("X-Requested-organization") long organizationId,
                                                  @Query("projection") String projection,
                                                  @Query("size") int size,
                                                  @Query("page") int page);

    /**
     * Builds the same request as getNodesByOrganizationId, and only the reactive return type
     * differs.
     */
    @GET("v1/nodes")
    Observable<NodesGetPojo> getMyNodesByOrganizationId(@Header("X-Requested-organization") long organizationId,
                                                        @Query("projection") String projection,
                                                        @Query("size") int size,
                                                        @Query("page") int page);

}
