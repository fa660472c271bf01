/*
 * Retrofit description of the Ruutu navigation and component endpoints. Each call sends an X-UA
 * header and a clients query value and returns an RxJava Single of a wrapper domain object.
 */
package com.valtavo.matkatv.ruutu;

import com.valtavo.matkatv.ruutu.model.domain.ComponentWrapperDomain;
import com.valtavo.matkatv.ruutu.model.domain.NavigationWrapperDomain;

import io.reactivex.Single;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

public interface RuutuApi {
    @GET("api/navigation/")
    Single<NavigationWrapperDomain> listNavigation(@Header("X-UA") String xUa,
                                                   @Query("menu_name") String menuName,
                                                   @Query("clients") String clients);

    /**
     * listComponents and getComponent share this path; one filters by page_id, the other by id.
     */
    @GET("api/components/v2")
    Single<ComponentWrapperDomain> listComponents(@Header("X-UA") String xUa,
                                                  @Query("page_id") long pageId,
                                                  @Query("clients") String clients,
                                                  @Query("userroles") String userRoles);

    @GET("api/components/v2")
    Single<ComponentWrapperDomain> getComponent(@Header("X-UA") String xUa,
                                                @Query("id") long id,
                                                @Query("clients") String clients,
                                                @Query("userroles") String userRoles);


}
