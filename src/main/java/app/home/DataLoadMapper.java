/*
 * RxJava map step that takes the category list, makes MainModel seed the bundled templates once,
 * and passes the same list on unchanged.
 */
package app.home;

import io.reactivex.functions.Function;

public final class DataLoadMapper implements Function {
    public final MainModel repository;

    public DataLoadMapper(MainModel repository) {
        this.repository = repository;
    }

    @Override
    public final Object apply(Object obj) {
        MainModel repository = this.repository;
        java.util.List list = (java.util.List) obj;
        repository.ensureTemplates(list);
        return list;
    }
}
