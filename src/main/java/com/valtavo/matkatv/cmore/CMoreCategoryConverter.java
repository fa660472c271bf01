/*
 * Turns backend category and main-page responses into CMoreVodCategory objects. For a main-page
 * row, every item is first converted by CMoreProgramConverter using the row's component keyword,
 * and the resulting programs are wrapped in a category built from the row's id, title and target
 * path.
 */
package com.valtavo.matkatv.cmore;

import com.valtavo.matkatv.cmore.model.CMoreVodCategory;
import com.valtavo.matkatv.cmore.model.ComponentType;
import com.valtavo.matkatv.cmore.model.VodCategory;
import com.valtavo.matkatv.cmore.model.VodProgram;
import com.valtavo.matkatv.cmore.model.response.CategoryResponse;
import com.valtavo.matkatv.cmore.model.response.ItemResponse;
import com.valtavo.matkatv.cmore.model.response.MainPageResponse;
import com.valtavo.matkatv.service.model.VodProductMapping;
import com.valtavo.matkatv.util.CMoreUtil;

import java.util.ArrayList;
import java.util.List;

class CMoreCategoryConverter {

	/**
	 * Programs keep the order of response.items, and an empty item list yields a category with no
	 * programs.
	 */
	static VodCategory convertFromResponseWithMappings(MainPageResponse response, List<VodProductMapping> mappings) {
		List<VodProgram> vodPrograms = new ArrayList<>();
		for (ItemResponse itemResponse : response.items) {
			VodProgram vodProgram = CMoreProgramConverter.convertFromItemResponse(itemResponse, mappings, response.component);
			vodPrograms.add(vodProgram);
		}
		return convertFromResponse(response, vodPrograms);
	}

	static VodCategory convertFromResponse(MainPageResponse response, List<VodProgram> programs) {
		CMoreVodCategory category = new CMoreVodCategory();
		category.setId(String.valueOf(response.id));
		category.setTitle(response.title);
		category.setPrograms(programs);
		// A path is set only when a target exists and the component is not the channels keyword,
		// so channel rows carry no path.
		if (response.target != null && !response.component.equals(ComponentType.CHANNELS.getKeyword())) {
			category.setPath(response.target.path);
		}
		return category;
	}

	/**
	 * Builds a category with only metadata and an empty program list, taking the thumbnail from
	 * images with the flag set to false.
	 */
	static VodCategory convertFromResponse(CategoryResponse response) {
		CMoreVodCategory category = new CMoreVodCategory();
		category.setId(String.valueOf(response.id));
		category.setTitle(response.title);
		category.setThumbnailUrl(CMoreUtil.getImageUrl(response.images, false));
		category.setPrograms(new ArrayList<>());
		return category;
	}
}
