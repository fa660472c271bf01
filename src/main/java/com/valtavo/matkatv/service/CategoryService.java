/*
 * Loads the program categories and their programs and reports progress on the event bus.
 * forceCategoryUpdateFromServer parses the server list, puts the "all" category first, and stores
 * the result in the field and the database. loadPrograms then sends "all" and starts one program
 * load per normal category, storing each category's program ids under its title. A shared counter
 * sends the completion event after the last normal category answers. Parse and network failures
 * send the completion event too. Featured categories are neither loaded nor sent here.
 */
package com.valtavo.matkatv.service;

import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.valtavo.matkatv.App;
import com.valtavo.matkatv.R;
import com.valtavo.matkatv.data.Category;
import com.valtavo.matkatv.data.Program;
import com.valtavo.matkatv.service.model.CategoryItem;
import com.valtavo.matkatv.service.network.HttpJSONListener;
import com.valtavo.matkatv.service.network.QvikException;
import com.valtavo.matkatv.service.parser.UpdateProgramsInterface;
import com.valtavo.matkatv.util.EventBus;
import com.valtavo.matkatv.util.ServerHost;

import cz.msebera.android.httpclient.client.methods.HttpGet;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The program categories: the list comes from the server, each normal category's programs from
 * its own program list URL, and the "all" category (added here) stands for all of them. Each
 * category that is ready is sent as event 300 (obj = the Category), then 129 when all are done.
 */
public class CategoryService extends BaseService {

    private static final String LOG_TAG = CategoryService.class.getSimpleName();
    private static final String TYPE_FEATURED = "featured";

    /**
     * Starts empty and is replaced as a whole. Being volatile, other threads see the new list once
     * it is assigned.
     */
    private volatile List<Category> categories = Collections.emptyList();
    /** Program ids by category title. */
    private final Map<String, List<String>> programsInCategory = new ConcurrentHashMap<>();

    public CategoryService(App app) {
        super(app);
    }

    public List<Category> getCategories() {
        return categories;
    }

    public List<String> getProgramsInCategory(Category category) {
        List<String> ids = programsInCategory.get(category.getTitle());
        // An unknown title gets a fresh empty list, so callers need no null check. Changes to that
        // list are not kept.
        return ids != null ? ids : new ArrayList<>();
    }

    public void forceCategoryUpdateFromServer() {
        HttpGet httpGet = new HttpGet(createUrl(R.string.path_categories, getServiceParam()));
        app.webService.requestServiceJSON(httpGet, new HttpJSONListener() {
            @Override
            public void handleSuccessJsonResponse(JSONObject json) {
                try {
                    CategoryItem[] items = new Gson().fromJson(json.getJSONArray("categories").toString(), CategoryItem[].class);
                    List<Category> loaded = new ArrayList<>();
                    // Has no thumbnail or program URL, and sits at index 0 of the list.
                    loaded.add(new Category(Category.Type.ALL, app.getString(R.string.category_all), null, null));
                    for (CategoryItem item : items) {
                        // Any other type, null included, becomes NORMAL. For example "news" gives
                        // NORMAL.
                        Category.Type type = TYPE_FEATURED.equals(item.type) ? Category.Type.FEATURED : Category.Type.NORMAL;
                        loaded.add(new Category(type, item.title, item.thumbnailUrl, item.detailUrl));
                    }
                    // Published before the database write and the program loads, so getCategories
                    // returns the new list while programs are still arriving.
                    categories = loaded;
                    app.database.updateCategories(loaded);
                    loadPrograms(loaded);
                } catch (Exception e) {
                    Log.e(LOG_TAG, "Failed to parse categories", e);
                    eventBus.dispatchEvent(EventBus.ALL_CATEGORIES_UPDATED);
                }
            }

            @Override
            public void handleErrorResponse(QvikException e) {
                Log.e(LOG_TAG, "Failed to load categories", e);
                eventBus.dispatchEvent(EventBus.ALL_CATEGORIES_UPDATED);
            }
        });
    }

    /**
     * The "all" category is sent first, so it heads the tabs; it fills as the others arrive.
     */
    private void loadPrograms(List<Category> loaded) {
        List<Category> normal = new ArrayList<>();
        for (Category category : loaded) {
            if (category.isTypeAll()) {
                dispatchCategory(category);
            } else if (category.isTypeNormal()) {
                normal.add(category);
            }
        }
        // One count per normal category. Each updateReady lowers it, and the call reaching 0 sends
        // the event. With three normal categories, the third answer sends 129.
        AtomicInteger pending = new AtomicInteger(normal.size());
        // With no normal category no callback would reach 0, so completion is sent here.
        if (normal.isEmpty()) {
            eventBus.dispatchEvent(EventBus.ALL_CATEGORIES_UPDATED);
        }
        for (Category category : normal) {
            app.epgService.loadProgramsForCategory(new UpdateProgramsInterface() {
                @Override
                public void updatePrograms(List<Program> programs) {
                    app.database.updatePrograms(programs);
                    List<String> ids = new ArrayList<>();
                    for (Program program : programs) {
                        ids.add(program.getId());
                    }
                    // Categories with the same title share one entry; the later load wins.
                    programsInCategory.put(category.getTitle(), ids);
                }

                @Override
                public void updateReady(boolean ready) {
                    // A failed category is not sent but still counts toward completion.
                    if (ready) {
                        dispatchCategory(category);
                    }
                    if (pending.decrementAndGet() == 0) {
                        eventBus.dispatchEvent(EventBus.ALL_CATEGORIES_UPDATED);
                    }
                }
            }, ServerHost.url(category.getProgramsUrl()));
        }
    }

    private void dispatchCategory(Category category) {
        // The event code goes in what and the category in obj, for listeners to read.
        Message message = Message.obtain();
        message.what = EventBus.CATEGORY_UPDATE;
        message.obj = category;
        eventBus.dispatchEvent(message);
    }
}
