/*
 * Holds one shared data source, settings store and analytics object given at construction, and
 * builds interactors, presenters, repositories and session view models from them. Each create call
 * returns a new object, while the three held objects are reused by every call.
 */
package unnamed;

import android.app.Application;

public class AppComponent {

    public final DataSource dataSource;
    public final SettingsStore settings;
    public final Analytics analytics;

    public AppComponent(DataSource dataSource, SettingsStore settings, Analytics analytics) {
        this.dataSource = dataSource;
        this.settings = settings;
        this.analytics = analytics;
    }

    public DataSource getDataSource() {
        return dataSource;
    }

    public SettingsStore getSettings() {
        return settings;
    }

    public Interactor createInteractor() {
        return new Interactor(dataSource);
    }

    public Presenter createPresenter(Interactor interactor) {
        return new Presenter(interactor);
    }

    public GameRepository createRepository(Interactor interactor, Request request) {
        return new GameRepository(dataSource, interactor, request);
    }

    /**
     * Of the create methods, only this one is given the analytics object.
     */
    public SessionViewModel createViewModel(StoreOwner owner, Application application, ViewModelOptions options) {
        return new SessionViewModel(owner, dataSource, application, analytics, options);
    }

}
