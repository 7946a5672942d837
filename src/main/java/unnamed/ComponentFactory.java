/*
 * Builds a ServiceComponent from one ComponentModule: the builder stores the module, and build()
 * passes it with ComponentModule.class to lf2.a before constructing ComponentImpl. ComponentImpl
 * creates all its providers once, in its constructor. The module and factory providers are shared
 * as inputs by the four later bindings, and each getter just casts what its provider returns.
 */
package unnamed;

public abstract class ComponentFactory {

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        public ComponentModule module;

        public Builder() {
        }

        public Builder setModule(ComponentModule module) {
            this.module = ((ComponentModule)lf2.b(module));
            return this;
        }

        public ServiceComponent build() {
            lf2.a(this.module, ComponentModule.class);
            return new ComponentFactory.ComponentImpl(this.module);
        }
    }

    public static final class ComponentImpl
        implements ServiceComponent
    {
        public wj2 moduleProvider;
        public wj2 factoryProvider;
        public wj2 helperProvider;
        public wj2 serviceProvider;
        public wj2 sourceProvider;
        public wj2 cacheProvider;
        public wj2 dispatcherProvider;
        public final ComponentFactory.ComponentImpl self = this;

        public ComponentImpl(ComponentModule module) {
            this.initialize(module);
        }

        public final void initialize(ComponentModule module)
        {
            // Order matters: the module, factory and helper providers must exist before the four
            // bindings below receive them as constructor arguments.
            this.moduleProvider = cf0.b(ModuleBinding.create(module));
            this.factoryProvider = cf0.b(FactoryBinding.create(module));
            // Unlike its neighbours this binding is not passed through cf0.b, and the service
            // binding below takes it cast back to HelperBinding.
            this.helperProvider = HelperBinding.create(module);
            this.serviceProvider = cf0.b(AppServiceBinding.create(this.moduleProvider, this.factoryProvider, (HelperBinding)this.helperProvider));
            this.sourceProvider = cf0.b(DataSourceBinding.create(this.moduleProvider, this.factoryProvider, this.helperProvider));
            this.cacheProvider = cf0.b(RepositoryBinding.create(this.moduleProvider, this.factoryProvider, this.helperProvider));
            this.dispatcherProvider = cf0.b(DispatchHelperBinding.create(this.moduleProvider, this.factoryProvider, this.helperProvider));
        }

        @Override
        public AppService getService() {
            return (AppService)this.serviceProvider.get();
        }

        @Override
        public DataSource getSource() {
            return (DataSource)this.sourceProvider.get();
        }

        @Override
        public Repository getRepository() {
            return (Repository)this.cacheProvider.get();
        }

        @Override
        public DispatchHelper getHelper() {
            return (DispatchHelper)this.dispatcherProvider.get();
        }
    }
}
