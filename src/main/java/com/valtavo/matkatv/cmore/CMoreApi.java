/*
 * Retrofit endpoints for the C More backend, each returning a Single that emits one parsed
 * response or an error. Only loadConfig has a fixed path. Every other method takes its address
 * through @Url, so callers pass paths or references taken from earlier responses.
 */
package com.valtavo.matkatv.cmore;

import com.valtavo.matkatv.cmore.model.response.CategoryResponse;
import com.valtavo.matkatv.cmore.model.response.ConfigResponse;
import com.valtavo.matkatv.cmore.model.response.EpgResponse;
import com.valtavo.matkatv.cmore.model.response.EpisodeResponse;
import com.valtavo.matkatv.cmore.model.response.EventResponse;
import com.valtavo.matkatv.cmore.model.response.MainPageResponse;
import com.valtavo.matkatv.cmore.model.response.MoviesResponse;
import com.valtavo.matkatv.cmore.model.response.NavigationResponse;
import com.valtavo.matkatv.cmore.model.response.PathResponse;
import com.valtavo.matkatv.cmore.model.response.ProgramResponse;

import io.reactivex.Single;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Url;

public interface CMoreApi {

	/**
	 * Resolved against the Retrofit base URL.
	 */
	@GET("static/svod/dna/config/android")
	Single<ConfigResponse> loadConfig();

	@GET
	Single<CategoryResponse> loadCategory(@Url String categoryPath);

	@GET
	Single<MoviesResponse> loadPrograms(@Url String programsPath);

	@GET
	Single<List<PathResponse>> loadPaths(@Url String reference);

	@GET
	Single<List<NavigationResponse>> loadNavigation(@Url String reference);

	@GET
	Single<EventResponse> loadFormulaOne(@Url String reference);

	@GET
	Single<List<EpgResponse>> loadEpg(@Url String reference);

	@GET
	Single<List<MainPageResponse>> loadMainPage(@Url String reference);

	@GET
	Single<ProgramResponse> loadProgram(@Url String reference);

	@GET
	Single<ProgramResponse> loadSeries(@Url String reference);

	@GET
	Single<EpisodeResponse> loadEpisodes(@Url String reference);
}
