/*
 * Produces a SessionViewModel on each get(). It reads the application and the options from their
 * providers, passes the dependency provider itself unread, and delegates through the static
 * provideInstance to AppComponent.createViewModel, whose result goes through kf2.e before it is
 * returned.
 */
package unnamed;

import android.app.Application;

public final class ProviderFactory implements dn0 {
	public final AppComponent module;
	public final bk2 dependencyProvider;
	public final bk2 applicationProvider;
	public final bk2 optionsProvider;

	public ProviderFactory(AppComponent module, bk2 dependencyProvider, bk2 applicationProvider, bk2 optionsProvider) {
		this.module = module;
		this.dependencyProvider = dependencyProvider;
		this.applicationProvider = applicationProvider;
		this.optionsProvider = optionsProvider;
	}

	@Override
	public SessionViewModel get() {
		SessionViewModel gameViewModel = provideInstance(module,
				dependencyProvider, (Application) applicationProvider.get(), (ViewModelOptions) optionsProvider.get());
		return gameViewModel;
	}

	public static SessionViewModel provideInstance(AppComponent module,
			ak2 dependency, Application application, ViewModelOptions options) {
		SessionViewModel gameViewModel = module.createViewModel(dependency, application, options);
		return (SessionViewModel)kf2.e(gameViewModel);
	}

	public static ProviderFactory create(AppComponent module,
			bk2 dependencyProvider, bk2 applicationProvider, bk2 optionsProvider) {
		return new ProviderFactory(module, dependencyProvider, applicationProvider, optionsProvider);
	}
}
