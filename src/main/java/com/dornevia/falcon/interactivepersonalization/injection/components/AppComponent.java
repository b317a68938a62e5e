/*
 * Builds the dependency graph that injects the interactive personalization screens, using Dagger's
 * Android support. The seeded application gets a dispatching injector whose only entry creates a
 * fresh activity-level subcomponent for each IpActivity. That subcomponent caches the engine,
 * storage, thresholds and parent presenter for its lifetime, and hands the activity a second
 * dispatching injector that resolves three fragment types. Each fragment-level injector builds its
 * own presenter on top of the activity's cached parent presenter, so all fragments injected
 * through one activity share that presenter. The required call order is builder(),
 * seedInstance(app), build(), then inject(app).
 */
package com.dornevia.falcon.interactivepersonalization.injection.components;

import com.dornevia.falcon.DorneviaApp;
import com.dornevia.falcon.interactivepersonalization.di.IpChildModule;
import com.dornevia.falcon.interactivepersonalization.di.IpChildPresenterFactory;
import com.dornevia.falcon.interactivepersonalization.di.IpEngineProviderFactory;
import com.dornevia.falcon.interactivepersonalization.di.IpIntroPresenterFactory;
import com.dornevia.falcon.interactivepersonalization.di.IpModule;
import com.dornevia.falcon.interactivepersonalization.di.IpParentContract;
import com.dornevia.falcon.interactivepersonalization.di.IpParentPresenterFactory;
import com.dornevia.falcon.interactivepersonalization.di.IpStorageFactory;
import com.dornevia.falcon.interactivepersonalization.di.IpTaggingModule;
import com.dornevia.falcon.interactivepersonalization.di.ProgressionThresholdProviderFactory;
import com.dornevia.falcon.interactivepersonalization.di.SslTaggingPresenterFactory;
import com.dornevia.falcon.interactivepersonalization.di.TaggingRepositoryFactory;
import com.dornevia.falcon.interactivepersonalization.childfragment.IpChildContract;
import com.dornevia.falcon.interactivepersonalization.childfragment.IpChildFragment;
import com.dornevia.falcon.interactivepersonalization.childfragment.ViewFieldInjector;
import com.dornevia.falcon.interactivepersonalization.di.module.AppModule;
import com.dornevia.falcon.interactivepersonalization.di.module.ProvideContextFactory;
import com.dornevia.falcon.interactivepersonalization.injection.contracts.ActivityComponents;
import com.dornevia.falcon.interactivepersonalization.injection.contracts.FragmentComponents;
import com.dornevia.falcon.interactivepersonalization.injection.contracts.ServiceComponents;
import com.dornevia.falcon.interactivepersonalization.injection.contracts.TaggingComponents;
import com.dornevia.falcon.interactivepersonalization.intro.IpIntroFragment;
import com.dornevia.falcon.interactivepersonalization.intro.IpIntroPresenterInjector;
import com.dornevia.falcon.interactivepersonalization.intro.IpIntroPresenter;
import com.dornevia.falcon.interactivepersonalization.ipparent.EngineProvider;
import com.dornevia.falcon.interactivepersonalization.ipparent.IpActivity;
import com.dornevia.falcon.interactivepersonalization.ipparent.IpActivityBinder;
import com.dornevia.falcon.interactivepersonalization.ipparent.IpStorage;
import com.dornevia.falcon.interactivepersonalization.ipparent.ProgressThresholds;
import com.dornevia.falcon.interactivepersonalization.tagging.SslFieldBinder;
import com.dornevia.falcon.interactivepersonalization.tagging.SslTaggingContract;
import com.dornevia.falcon.interactivepersonalization.tagging.SslTaggingFragment;

import dagger.android.AndroidInjector;
import dagger.android.DaggerApplication_MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.DispatchingAndroidInjector_Factory;
import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.MapBuilder;
import dagger.internal.Preconditions;

import java.util.Collections;
import java.util.Map;

import javax.inject.Provider;

public final class AppComponent implements AppInjector {
    /**
     * Wraps the seeded application so it can be passed to factories; it returns that same instance
     * on every call.
     */
    private Provider<DorneviaApp> appProvider;
    /**
     * App-level context factory built from the AppModule and the application; every activity
     * subcomponent shares it for storage, and every tagging injector shares it for its repository.
     */
    private ProvideContextFactory cacheModule;
    /**
     * Returns a new ActivityBuilder on every get, so each IpActivity injection gets its own
     * subcomponent and its own cached parent presenter.
     */
    private Provider<ActivityComponents.Builder.AbstractBuilder> activityBuilderProvider;

    /**
     * Only reachable from AppBuilder.build, which has already checked that an application was
     * seeded.
     */
    private AppComponent(AppBuilder builder) {
        initialize(builder);
    }

    /**
     * Entry point for building the graph; the returned builder must be seeded with the application
     * before build().
     */
    public static AppInjector.Builder builder() {
        return new AppBuilder();
    }

    /**
     * Only IpActivity.class has an entry, so no other class can be resolved through this map;
     * receivers, services, content providers and fragments have none at app level (androidx
     * fragments are registered in ActivitySubcomponent instead). The raw cast is needed because
     * the provider's concrete type parameter does not match the map's wildcard value type.
     */
    private Map<Class<?>, Provider<AndroidInjector.Factory<?>>> androidInjectors() {
        return Collections.<Class<?>, Provider<AndroidInjector.Factory<?>>>singletonMap(IpActivity.class, (Provider) activityBuilderProvider);
    }

    private DispatchingAndroidInjector<Object> androidInjector() {
        // The second map is empty, so lookups happen only by class; an object whose class has no
        // entry in androidInjectors() cannot be injected through this injector. A new dispatching
        // injector is built on every call.
        return DispatchingAndroidInjector_Factory.newInstance(androidInjectors(), Collections.<String, Provider<AndroidInjector.Factory<?>>>emptyMap());
    }

    private void initialize(final AppBuilder builder) {
        // The anonymous provider defers creation of ActivityBuilder, an inner class that needs
        // this component as its enclosing instance.
        this.activityBuilderProvider = new Provider<ActivityComponents.Builder.AbstractBuilder>() {
            @Override
            public ActivityComponents.Builder.AbstractBuilder get() {
                return new ActivityBuilder();
            }
        };
        // appProvider must be assigned before cacheModule, because the context factory takes it as
        // an argument and would otherwise receive null.
        this.appProvider = InstanceFactory.create(builder.app);
        this.cacheModule = ProvideContextFactory.create(builder.cacheModule, this.appProvider);
    }

    @Override
    public void inject(DorneviaApp instance) {
        injectApp(instance);
    }

    // Hands the dispatching injector to the application.
    private DorneviaApp injectApp(DorneviaApp instance) {
        // Gives the application the app-level dispatching injector, which it needs before any
        // IpActivity can be resolved through it.
        DaggerApplication_MembersInjector.injectAndroidInjector(instance, androidInjector());
        return instance;
    }

    private static final class AppBuilder extends AppInjector.Builder {
        private AppModule cacheModule;
        private DorneviaApp app;

        private AppBuilder() {
        }

        @Override
        public AppInjector build() {
            // AppModule is optional and defaults to a new instance; only the application is
            // mandatory.
            if (this.cacheModule == null) {
                this.cacheModule = new AppModule();
            }
            if (this.app == null) {
                throw new IllegalStateException(DorneviaApp.class.getCanonicalName() + " must be set");
            }
            return new AppComponent(this);
        }

        @Override
        public void seedInstance(DorneviaApp app) {
            // A null application fails here with an exception from checkNotNull, rather than later
            // in build().
            this.app = Preconditions.checkNotNull(app);
        }
    }

    /**
     * One instance exists per injected IpActivity; the DoubleCheck-wrapped providers below cache
     * their objects for as long as this instance lives.
     */
    private final class ActivitySubcomponent implements ActivityComponents.Builder {
        private Provider<EngineProvider> ipControllerProvider;
        private Provider<IpStorage> ipSessionProvider;
        private Provider<ProgressThresholds> ipTaskProvider;
        private Provider<IpParentContract.Presenter> ipPresenterProvider;
        private Provider<FragmentComponents.Builder.AbstractBuilder> fragmentBuilderProvider;
        private Provider<ServiceComponents.Builder.AbstractBuilder> serviceBuilderProvider;
        private Provider<TaggingComponents.Builder.AbstractBuilder> taggingBuilderProvider;

        private ActivitySubcomponent(ActivityBuilder builder) {
            initialize(builder);
        }

        private Map<Class<?>, Provider<AndroidInjector.Factory<?>>> fragmentInjectors() {
            // Maps IpChildFragment, IpIntroFragment and SslTaggingFragment to their builder
            // providers; the initial capacity of three matches those entries. Any other fragment
            // class has no factory here.
            return MapBuilder.<Class<?>, Provider<AndroidInjector.Factory<?>>>newMapBuilder(3).put(IpChildFragment.class, (Provider) fragmentBuilderProvider).put(IpIntroFragment.class, (Provider) serviceBuilderProvider).put(SslTaggingFragment.class, (Provider) taggingBuilderProvider).build();
        }

        private DispatchingAndroidInjector<Object> fragmentInjector() {
            return DispatchingAndroidInjector_Factory.newInstance(fragmentInjectors(), Collections.<String, Provider<AndroidInjector.Factory<?>>>emptyMap());
        }

        private void initialize(final ActivityBuilder builder) {
            // DoubleCheck makes each provider create its object once per subcomponent and return
            // that same object afterwards.
            this.ipControllerProvider = DoubleCheck.provider(IpEngineProviderFactory.create(builder.coreModule));
            // Storage is built from the activity module and the app-level context factory, which
            // is why the outer cacheModule must be initialized first.
            this.ipSessionProvider = DoubleCheck.provider(IpStorageFactory.create(builder.coreModule, AppComponent.this.cacheModule));
            this.ipTaskProvider = DoubleCheck.provider(ProgressionThresholdProviderFactory.create(builder.coreModule));
            // Must come after the three providers above, since the presenter factory receives them
            // and would otherwise get nulls.
            this.ipPresenterProvider = DoubleCheck.provider(IpParentPresenterFactory.create(builder.coreModule, this.ipControllerProvider, this.ipSessionProvider, this.ipTaskProvider));
            // Each get returns a new FragmentBuilder, so each IpChildFragment injection builds its
            // own FragmentInjector. For example, two child fragments injected in one activity get
            // two child presenters, and both receive the one parent presenter.
            this.fragmentBuilderProvider = new Provider<FragmentComponents.Builder.AbstractBuilder>() {
                @Override
                public FragmentComponents.Builder.AbstractBuilder get() {
                    return new FragmentBuilder();
                }
            };
            this.serviceBuilderProvider = new Provider<ServiceComponents.Builder.AbstractBuilder>() {
                @Override
                public ServiceComponents.Builder.AbstractBuilder get() {
                    return new ServiceBuilder();
                }
            };
            this.taggingBuilderProvider = new Provider<TaggingComponents.Builder.AbstractBuilder>() {
                @Override
                public TaggingComponents.Builder.AbstractBuilder get() {
                    return new TaggingBuilder();
                }
            };
        }

        @Override
        public void inject(IpActivity instance) {
            injectActivity(instance);
        }

        private IpActivity injectActivity(IpActivity instance) {
            // The parent presenter comes from the cached provider, so repeated injections of this
            // subcomponent reuse the same presenter; the fragment injector, however, is rebuilt on
            // each call.
            IpActivityBinder.setPresenter(instance, this.ipPresenterProvider.get());
            IpActivityBinder.setFragmentStack(instance, fragmentInjector());
            return instance;
        }

        /**
         * Builder for IpChildFragment injection: the module defaults if absent, while the fragment
         * itself must be seeded first.
         */
        private final class FragmentBuilder extends FragmentComponents.Builder.AbstractBuilder {
            private IpChildModule coreModule;
            private IpChildFragment fragment;

            private FragmentBuilder() {
            }

            @Override
            public FragmentComponents.Builder build() {
                if (this.coreModule == null) {
                    this.coreModule = new IpChildModule();
                }
                if (this.fragment == null) {
                    // Reached when build() is called before seedInstance.
                    throw new IllegalStateException(IpChildFragment.class.getCanonicalName() + " must be set");
                }
                return new FragmentInjector(this);
            }

            @Override
            public void seedInstance(IpChildFragment fragment) {
                this.fragment = Preconditions.checkNotNull(fragment);
            }
        }

        private final class ServiceBuilder extends ServiceComponents.Builder.AbstractBuilder {
            private IpChildModule coreModule;
            private IpIntroFragment service;

            private ServiceBuilder() {
            }

            @Override
            public ServiceComponents.Builder build() {
                // Same rule as FragmentBuilder, for IpIntroFragment.
                if (this.coreModule == null) {
                    this.coreModule = new IpChildModule();
                }
                if (this.service == null) {
                    throw new IllegalStateException(IpIntroFragment.class.getCanonicalName() + " must be set");
                }
                return new ServiceInjector(this);
            }

            @Override
            public void seedInstance(IpIntroFragment service) {
                this.service = Preconditions.checkNotNull(service);
            }
        }

        private final class TaggingBuilder extends TaggingComponents.Builder.AbstractBuilder {
            private IpTaggingModule taggingModule;
            private IpChildModule coreModule;
            private SslTaggingFragment tag;

            private TaggingBuilder() {
            }

            @Override
            public TaggingComponents.Builder build() {
                // Both modules default to new instances; only the SslTaggingFragment must be
                // seeded before build().
                if (this.taggingModule == null) {
                    this.taggingModule = new IpTaggingModule();
                }
                if (this.coreModule == null) {
                    this.coreModule = new IpChildModule();
                }
                if (this.tag == null) {
                    throw new IllegalStateException(SslTaggingFragment.class.getCanonicalName() + " must be set");
                }
                return new TaggingInjector(this);
            }

            @Override
            public void seedInstance(SslTaggingFragment tag) {
                this.tag = Preconditions.checkNotNull(tag);
            }
        }

        /**
         * Holds the per-fragment presenter provider; it is created only by FragmentBuilder.build.
         */
        private final class FragmentInjector implements FragmentComponents.Builder {
            private Provider<IpChildContract.IpChildPresenter> fragmentHelperProvider;

            private FragmentInjector(FragmentBuilder builder) {
                initialize(builder);
            }

            private void initialize(final FragmentBuilder builder) {
                // Passes the activity's cached parent presenter provider, tying the child
                // presenter to the same parent presenter the activity received.
                this.fragmentHelperProvider = DoubleCheck.provider(IpChildPresenterFactory.create(builder.coreModule, ActivitySubcomponent.this.ipPresenterProvider));
            }

            @Override
            public void inject(IpChildFragment instance) {
                injectFragment(instance);
            }

            private IpChildFragment injectFragment(IpChildFragment instance) {
                // get() on the DoubleCheck provider creates the child presenter on first use and
                // returns the same one on later injections through this injector.
                ViewFieldInjector.injectFields(instance, this.fragmentHelperProvider.get());
                return instance;
            }
        }

        private final class TaggingInjector implements TaggingComponents.Builder {
            private TaggingRepositoryFactory tagModule;
            private Provider<SslTaggingContract.Presenter> tagStoreProvider;

            private TaggingInjector(TaggingBuilder builder) {
                initialize(builder);
            }

            private void initialize(final TaggingBuilder builder) {
                // The repository factory is not wrapped in DoubleCheck, so it is not cached at
                // this level; it combines the tagging module with the app-level context factory.
                this.tagModule = TaggingRepositoryFactory.create(builder.taggingModule, AppComponent.this.cacheModule);
                // The tagging presenter depends on the activity's parent presenter and on the
                // repository factory above, so tagModule must be assigned first.
                this.tagStoreProvider = DoubleCheck.provider(SslTaggingPresenterFactory.create(builder.coreModule, ActivitySubcomponent.this.ipPresenterProvider, this.tagModule));
            }

            @Override
            public void inject(SslTaggingFragment instance) {
                injectTag(instance);
            }

            private SslTaggingFragment injectTag(SslTaggingFragment instance) {
                // Sets the cached tagging presenter on the fragment.
                SslFieldBinder.assignField(instance, this.tagStoreProvider.get());
                return instance;
            }
        }

        private final class ServiceInjector implements ServiceComponents.Builder {
            private Provider<IpIntroPresenter> serviceHelperProvider;

            private ServiceInjector(ServiceBuilder builder) {
                initialize(builder);
            }

            private void initialize(final ServiceBuilder builder) {
                // Builds the intro presenter from the child module and the activity's shared
                // parent presenter, cached once per ServiceInjector.
                this.serviceHelperProvider = DoubleCheck.provider(IpIntroPresenterFactory.create(builder.coreModule, ActivitySubcomponent.this.ipPresenterProvider));
            }

            @Override
            public void inject(IpIntroFragment instance) {
                injectService(instance);
            }

            private IpIntroFragment injectService(IpIntroFragment instance) {
                // Sets the cached intro presenter on the IpIntroFragment.
                IpIntroPresenterInjector.injectFields(instance, this.serviceHelperProvider.get());
                return instance;
            }
        }
    }

    /**
     * Declared as an inner class because build() creates an ActivitySubcomponent, which needs this
     * component as its enclosing instance to reach cacheModule.
     */
    private final class ActivityBuilder extends ActivityComponents.Builder.AbstractBuilder {
        private IpModule coreModule;
        private IpActivity activity;

        private ActivityBuilder() {
        }

        @Override
        public ActivityComponents.Builder build() {
            // IpModule is optional and defaults to a new instance; the activity is the only
            // required input.
            if (this.coreModule == null) {
                this.coreModule = new IpModule();
            }
            if (this.activity == null) {
                throw new IllegalStateException(IpActivity.class.getCanonicalName() + " must be set");
            }
            return new ActivitySubcomponent(this);
        }

        @Override
        public void seedInstance(IpActivity activity) {
            // Rejects null immediately; a builder that never receives an activity fails in build()
            // instead.
            this.activity = Preconditions.checkNotNull(activity);
        }
    }
}
