package com.dornevia.falcon.interactivepersonalization.injection.components;

import android.app.Activity;
import android.app.Fragment;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;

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
import com.dornevia.falcon.interactivepersonalization.intro.ServiceHelper;
import com.dornevia.falcon.interactivepersonalization.ipparent.EngineProvider;
import com.dornevia.falcon.interactivepersonalization.ipparent.IpActivity;
import com.dornevia.falcon.interactivepersonalization.ipparent.IpActivityBinder;
import com.dornevia.falcon.interactivepersonalization.ipparent.IpStorage;
import com.dornevia.falcon.interactivepersonalization.ipparent.ProgressThresholds;
import com.dornevia.falcon.interactivepersonalization.tagging.SslFieldBinder;
import com.dornevia.falcon.interactivepersonalization.tagging.SslTaggingContract;
import com.dornevia.falcon.interactivepersonalization.tagging.SslTaggingFragment;

import java.util.Collections;
import java.util.Map;

/**
 * Hand-wired graph: the app level, one ActivitySubcomponent per IpActivity, and three
 * fragment-level injectors below it. Every builder fills in its module defaults and throws
 * IllegalStateException if its target instance was never set.
 */
public final class AppComponent implements AppInjector {
    private javax.a.a_2<DorneviaApp> appProvider;
    private ProvideContextFactory cacheModule;
    private javax.a.a_2<ActivityComponents.Builder.AbstractBuilder> activityBuilderProvider;

    private AppComponent(AppBuilder builder) {
        initialize(builder);
    }

    public static AppInjector.Builder builder() {
        return new AppBuilder();
    }

    /**
     * Only IpActivity.class has an entry, so no other Activity class can be resolved through this
     * map. The raw cast is needed because the provider's concrete type parameter does not match
     * the map's wildcard value type.
     */
    private Map<Class<? extends Activity>, javax.a.a_2<a.a.b_2.b_3<? extends Activity>>> activityInjectors() {
        return Collections.<Class<? extends Activity>, javax.a.a_2<a.a.b_2.b_3<? extends Activity>>>singletonMap(IpActivity.class, (javax.a.a_2) activityBuilderProvider);
    }

    /**
     * Builds a new dispatcher over the map on each call; injectApp calls it once per application
     * instance.
     */
    private a.a.e<Activity> activityInjector() {
        return a.a.f.a(activityInjectors());
    }

    /**
     * Receivers, framework fragments, services, content providers and androidx fragments all get
     * empty maps at app level; androidx fragments are registered in ActivitySubcomponent instead.
     */
    private a.a.e<BroadcastReceiver> broadcastReceiverInjector() {
        return a.a.f.a(Collections.<Class<? extends BroadcastReceiver>, javax.a.a_2<a.a.b_2.b_3<? extends BroadcastReceiver>>>emptyMap());
    }

    private a.a.e<android.app.Fragment> fragmentInjector() {
        return a.a.f.a(Collections.<Class<? extends android.app.Fragment>, javax.a.a_2<a.a.b_2.b_3<? extends android.app.Fragment>>>emptyMap());
    }

    private a.a.e<Service> serviceInjector() {
        return a.a.f.a(Collections.<Class<? extends Service>, javax.a.a_2<a.a.b_2.b_3<? extends Service>>>emptyMap());
    }

    private a.a.e<ContentProvider> contentProviderInjector() {
        return a.a.f.a(Collections.<Class<? extends ContentProvider>, javax.a.a_2<a.a.b_2.b_3<? extends ContentProvider>>>emptyMap());
    }

    private a.a.e<androidx.fragment.app.Fragment> supportFragmentInjector() {
        return a.a.f.a(Collections.<Class<? extends androidx.fragment.app.Fragment>, javax.a.a_2<a.a.b_2.b_3<? extends androidx.fragment.app.Fragment>>>emptyMap());
    }

    /**
     * Order matters: appProvider must be assigned before cacheModule, because
     * ProvideContextFactory.create reads this.appProvider and would get null otherwise.
     * activityBuilderProvider creates a fresh ActivityBuilder on every call.
     */
    private void initialize(final AppBuilder builder) {
        this.activityBuilderProvider = new javax.a.a_2<ActivityComponents.Builder.AbstractBuilder>() {
            @Override
            public ActivityComponents.Builder.AbstractBuilder b() {
                return new ActivityBuilder();
            }
        };
        this.appProvider = a.b.d.a(builder.app);
        this.cacheModule = ProvideContextFactory.create(builder.cacheModule, this.appProvider);
    }

    @Override
    public void a(DorneviaApp instance) {
        injectApp(instance);
    }

    // Hands the dispatching injectors to the application.
    private DorneviaApp injectApp(DorneviaApp instance) {
        a.a.d.a(instance, activityInjector());
        a.a.d.b(instance, broadcastReceiverInjector());
        a.a.d.c(instance, fragmentInjector());
        a.a.d.d(instance, serviceInjector());
        a.a.d.e(instance, contentProviderInjector());
        a.a.d.a(instance);
        a.a.a.c.a(instance, supportFragmentInjector());
        return instance;
    }

    /**
     * The only setter takes the app, so cacheModule is always the default AppModule created in
     * b().
     */
    private static final class AppBuilder extends AppInjector.Builder {
        private AppModule cacheModule;
        private DorneviaApp app;

        private AppBuilder() {
        }

        @Override
        public AppInjector b() {
            if (this.cacheModule == null) {
                this.cacheModule = new AppModule();
            }
            // Checked after the module default so a missing app fails here rather than inside
            // initialize.
            if (this.app == null) {
                throw new IllegalStateException(DorneviaApp.class.getCanonicalName() + " must be set");
            }
            return new AppComponent(this);
        }

        @Override
        public void a(DorneviaApp app) {
            this.app = a.b.g.a(app);
        }
    }

    /**
     * Non-static so it can read AppComponent.this.cacheModule. The three child injectors take
     * ipPresenterProvider from here, so they draw the presenter from the same provider the
     * activity uses.
     */
    private final class ActivitySubcomponent implements ActivityComponents.Builder {
        private javax.a.a_2<EngineProvider> ipControllerProvider;
        private javax.a.a_2<IpStorage> ipSessionProvider;
        private javax.a.a_2<ProgressThresholds> ipTaskProvider;
        private javax.a.a_2<IpParentContract.IpParentPresenter> ipPresenterProvider;
        private javax.a.a_2<FragmentComponents.Builder.AbstractBuilder> fragmentBuilderProvider;
        private javax.a.a_2<ServiceComponents.Builder.AbstractBuilder> serviceBuilderProvider;
        private javax.a.a_2<TaggingComponents.Builder.AbstractBuilder> taggingBuilderProvider;

        private ActivitySubcomponent(ActivityBuilder builder) {
            initialize(builder);
        }

        /**
         * Capacity 3 matches the three entries; a new fragment type needs both a provider and a
         * higher count. Raw casts are required for the same generic mismatch as activityInjectors.
         */
        private Map<Class<? extends androidx.fragment.app.Fragment>, javax.a.a_2<a.a.b_2.b_3<? extends androidx.fragment.app.Fragment>>> fragmentInjectors() {
            return a.b.e.<Class<? extends androidx.fragment.app.Fragment>, javax.a.a_2<a.a.b_2.b_3<? extends androidx.fragment.app.Fragment>>>a(3).a(IpChildFragment.class, (javax.a.a_2) fragmentBuilderProvider).a(IpIntroFragment.class, (javax.a.a_2) serviceBuilderProvider).a(SslTaggingFragment.class, (javax.a.a_2) taggingBuilderProvider).a();
        }

        private a.a.e<androidx.fragment.app.Fragment> fragmentInjector() {
            return a.a.f.a(fragmentInjectors());
        }

        /**
         * ipPresenterProvider must come after the engine, storage and threshold providers it is
         * built from; placing it earlier would pass null providers. The three builder providers
         * return a new builder per call.
         */
        private void initialize(final ActivityBuilder builder) {
            this.ipControllerProvider = a.b.b_2.a(IpEngineProviderFactory.create(builder.coreModule));
            // Storage draws on both the activity module and the app-level cacheModule.
            this.ipSessionProvider = a.b.b_2.a(IpStorageFactory.create(builder.coreModule, AppComponent.this.cacheModule));
            this.ipTaskProvider = a.b.b_2.a(ProgressionThresholdProviderFactory.create(builder.coreModule));
            this.ipPresenterProvider = a.b.b_2.a(IpParentPresenterFactory.create(builder.coreModule, this.ipControllerProvider, this.ipSessionProvider, this.ipTaskProvider));
            this.fragmentBuilderProvider = new javax.a.a_2<FragmentComponents.Builder.AbstractBuilder>() {
                @Override
                public FragmentComponents.Builder.AbstractBuilder b() {
                    return new FragmentBuilder();
                }
            };
            this.serviceBuilderProvider = new javax.a.a_2<ServiceComponents.Builder.AbstractBuilder>() {
                @Override
                public ServiceComponents.Builder.AbstractBuilder b() {
                    return new ServiceBuilder();
                }
            };
            this.taggingBuilderProvider = new javax.a.a_2<TaggingComponents.Builder.AbstractBuilder>() {
                @Override
                public TaggingComponents.Builder.AbstractBuilder b() {
                    return new TaggingBuilder();
                }
            };
        }

        @Override
        public void a(IpActivity instance) {
            injectActivity(instance);
        }

        /**
         * The fragment dispatcher is rebuilt on each injection, over the provider fields set in
         * initialize.
         */
        private IpActivity injectActivity(IpActivity instance) {
            IpActivityBinder.setPresenter(instance, this.ipPresenterProvider.b());
            IpActivityBinder.setFragmentStack(instance, fragmentInjector());
            return instance;
        }

        /**
         * No setter exists for coreModule, so b() always creates a new IpChildModule; only the
         * fragment is required.
         */
        private final class FragmentBuilder extends FragmentComponents.Builder.AbstractBuilder {
            private IpChildModule coreModule;
            private IpChildFragment fragment;

            private FragmentBuilder() {
            }

            @Override
            public FragmentComponents.Builder b() {
                if (this.coreModule == null) {
                    this.coreModule = new IpChildModule();
                }
                if (this.fragment == null) {
                    throw new IllegalStateException(IpChildFragment.class.getCanonicalName() + " must be set");
                }
                return new FragmentInjector(this);
            }

            @Override
            public void a(IpChildFragment fragment) {
                this.fragment = a.b.g.a(fragment);
            }
        }

        /**
         * Same rules as FragmentBuilder: coreModule defaults to a new IpChildModule and the
         * IpIntroFragment must be set.
         */
        private final class ServiceBuilder extends ServiceComponents.Builder.AbstractBuilder {
            private IpChildModule coreModule;
            private IpIntroFragment service;

            private ServiceBuilder() {
            }

            @Override
            public ServiceComponents.Builder b() {
                if (this.coreModule == null) {
                    this.coreModule = new IpChildModule();
                }
                if (this.service == null) {
                    throw new IllegalStateException(IpIntroFragment.class.getCanonicalName() + " must be set");
                }
                return new ServiceInjector(this);
            }

            @Override
            public void a(IpIntroFragment service) {
                this.service = a.b.g.a(service);
            }
        }

        /**
         * Both modules are defaulted in b(); the SslTaggingFragment is the only required input.
         */
        private final class TaggingBuilder extends TaggingComponents.Builder.AbstractBuilder {
            private IpTaggingModule taggingModule;
            private IpChildModule coreModule;
            private SslTaggingFragment tag;

            private TaggingBuilder() {
            }

            @Override
            public TaggingComponents.Builder b() {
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
            public void a(SslTaggingFragment tag) {
                this.tag = a.b.g.a(tag);
            }
        }

        /**
         * Derives the fragment helper from the child module and the activity-level presenter
         * provider.
         */
        private final class FragmentInjector implements FragmentComponents.Builder {
            private javax.a.a_2<IpChildContract.FragmentHelper> fragmentHelperProvider;

            private FragmentInjector(FragmentBuilder builder) {
                initialize(builder);
            }

            private void initialize(final FragmentBuilder builder) {
                this.fragmentHelperProvider = a.b.b_2.a(IpChildPresenterFactory.create(builder.coreModule, ActivitySubcomponent.this.ipPresenterProvider));
            }

            @Override
            public void a(IpChildFragment instance) {
                injectFragment(instance);
            }

            private IpChildFragment injectFragment(IpChildFragment instance) {
                ViewFieldInjector.inject(instance, this.fragmentHelperProvider.b());
                return instance;
            }
        }

        /**
         * Needs both scopes: the repository factory uses the app-level cacheModule, the presenter
         * uses the activity-level presenter provider.
         */
        private final class TaggingInjector implements TaggingComponents.Builder {
            private TaggingRepositoryFactory tagModule;
            private javax.a.a_2<SslTaggingContract.SslTaggingPresenter> tagStoreProvider;

            private TaggingInjector(TaggingBuilder builder) {
                initialize(builder);
            }

            /**
             * tagModule must be created before tagStoreProvider, which consumes it.
             */
            private void initialize(final TaggingBuilder builder) {
                this.tagModule = TaggingRepositoryFactory.create(builder.taggingModule, AppComponent.this.cacheModule);
                this.tagStoreProvider = a.b.b_2.a(SslTaggingPresenterFactory.create(builder.coreModule, ActivitySubcomponent.this.ipPresenterProvider, this.tagModule));
            }

            @Override
            public void a(SslTaggingFragment instance) {
                injectTag(instance);
            }

            private SslTaggingFragment injectTag(SslTaggingFragment instance) {
                SslFieldBinder.assignField(instance, this.tagStoreProvider.b());
                return instance;
            }
        }

        /**
         * Injects IpIntroFragment with a helper built from the child module and the activity-level
         * presenter provider.
         */
        private final class ServiceInjector implements ServiceComponents.Builder {
            private javax.a.a_2<ServiceHelper> serviceHelperProvider;

            private ServiceInjector(ServiceBuilder builder) {
                initialize(builder);
            }

            private void initialize(final ServiceBuilder builder) {
                this.serviceHelperProvider = a.b.b_2.a(IpIntroPresenterFactory.create(builder.coreModule, ActivitySubcomponent.this.ipPresenterProvider));
            }

            @Override
            public void a(IpIntroFragment instance) {
                injectService(instance);
            }

            private IpIntroFragment injectService(IpIntroFragment instance) {
                IpIntroPresenterInjector.injectPresenter(instance, this.serviceHelperProvider.b());
                return instance;
            }
        }
    }

    /**
     * Non-static so each instance belongs to this AppComponent. coreModule always defaults to a
     * new IpModule, since no setter for it exists.
     */
    private final class ActivityBuilder extends ActivityComponents.Builder.AbstractBuilder {
        private IpModule coreModule;
        private IpActivity activity;

        private ActivityBuilder() {
        }

        @Override
        public ActivityComponents.Builder b() {
            if (this.coreModule == null) {
                this.coreModule = new IpModule();
            }
            // Tested after the module default so an unset activity fails before an
            // ActivitySubcomponent is built.
            if (this.activity == null) {
                throw new IllegalStateException(IpActivity.class.getCanonicalName() + " must be set");
            }
            return new ActivitySubcomponent(this);
        }

        @Override
        public void a(IpActivity activity) {
            this.activity = a.b.g.a(activity);
        }
    }
}
