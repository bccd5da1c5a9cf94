/*
 * Receives the category list that MainModel.loadCategories delivers on the main thread.
 */
package app.home;

import com.obtetro.coloringbynumber.database.ServerCategory;

import java.util.List;

public interface CategoryCallback {
    void onCategoriesLoaded(List<ServerCategory> categories);
}
