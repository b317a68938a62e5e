/*
 * Holds the tag lists for the tagging page, with their selected and selectable flags. The
 * constructor loads the tags once and makes the actions unselectable. Selecting an environment
 * makes the actions selectable and shows Next through the LiveData; deselecting reverses that and
 * clears the actions. onNextClicked turns the flags into an IpTag for the parent presenter.
 */
package com.dornevia.falcon.interactivepersonalization.tagging;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.dornevia.falcon.interactivepersonalization.base.ChildPresenter;
import com.dornevia.falcon.interactivepersonalization.di.IpParentContract;
import com.dornevia.falcon.service.storage.model.IpTag;

import java.util.ArrayList;
import java.util.List;

/**
 * Tagging: the user picks one environment (the list then collapses to it; picking it again
 * deselects it and expands the list) and any of the actions, which stay disabled until an
 * environment is chosen. Next hands the tags to the session.
 */
public class SslTaggingPresenter extends ChildPresenter<IpParentContract.Presenter, SslTaggingContract.View>
        implements SslTaggingContract.Presenter {
    private final List<SslTag> environments;
    private final List<SslTag> actions;
    private final MutableLiveData<Boolean> nextVisibility = new MutableLiveData<>();

    public SslTaggingPresenter(IpParentContract.Presenter parentPresenter, TaggingRepository repository) {
        super(parentPresenter);
        environments = repository.getEnvironments();
        actions = repository.getActions();
        // Actions start unselectable, so onActionSelected ignores them until an environment is
        // chosen.
        for (SslTag action : actions) {
            action.setSelectable(false);
        }
        // Next starts hidden, and only an environment selection shows it.
        nextVisibility.setValue(false);
    }

    @Override
    public void attachView(@NonNull SslTaggingContract.View view) {
        super.attachView(view);
        view.displayTags(environments, actions);
        view.enableBack(true);
    }

    @Override
    public LiveData<Boolean> nextVisibility() {
        return nextVisibility;
    }

    @Override
    public void onEnvironmentSelected(String key) {
        SslTag environment = find(environments, key);
        // Picking the environment that is already selected works as deselecting it.
        if (environment.getSelected()) {
            onEnvironmentDeselected(key);
            return;
        }
        for (SslTag tag : environments) {
            // Only the picked environment stays selected, and the deselected flag is cleared on
            // all of them.
            tag.setSelected(tag == environment);
            tag.setDeselected(false);
        }
        for (SslTag action : actions) {
            action.setSelectable(true);
        }
        getView().removeNonSelectedEnvironments();
        getView().enableActions(true, true);
        nextVisibility.setValue(true);
    }

    @Override
    public void onEnvironmentDeselected(String key) {
        SslTag environment = find(environments, key);
        environment.setSelected(false);
        environment.setDeselected(true);
        // The view reports a tagging left with actions chosen, so actions are cleared after it.
        getView().setAvaliableEnvironments(environments);
        for (SslTag action : actions) {
            action.setSelected(false);
            action.setSelectable(false);
        }
        getView().enableActions(false, true);
        nextVisibility.setValue(false);
    }

    @Override
    public void onActionSelected(String key) {
        SslTag action = find(actions, key);
        // Taps on an unselectable action are ignored; any other tap toggles it.
        if (action.getSelectable()) {
            action.setSelected(!action.getSelected());
        }
    }

    @Override
    public void onNextClicked() {
        IpTag tag = new IpTag();
        tag.tags = new ArrayList<>();
        for (SslTag environment : environments) {
            if (environment.getSelected()) {
                // After onEnvironmentSelected only one environment is selected, so at most one key
                // is set here.
                tag.environment = environment.getKey();
                tag.tags.add(environment.getKey());
            }
        }
        for (SslTag action : actions) {
            if (action.getSelected()) {
                // tag.action is only set while it is still empty, so the first selected action in
                // list order fills it; every selected action goes into tags after the environment.
                if (tag.action.isEmpty()) {
                    tag.action = action.getKey();
                }
                tag.tags.add(action.getKey());
            }
        }
        getParentPresenter().onTaggingCompleted(tag);
    }

    private static SslTag find(List<SslTag> tags, String key) {
        for (SslTag tag : tags) {
            if (tag.getKey().equals(key)) {
                return tag;
            }
        }
        // A key that is not in the list throws instead of being skipped.
        throw new IllegalArgumentException("No tag " + key);
    }
}
