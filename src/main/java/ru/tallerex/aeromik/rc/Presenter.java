/*
 * Base of the screen presenters: holds the bound view and the subscriptions made for it, and
 * turns an error into the end of progress and a message on the view. The presenters are
 * singletons, so a view may be bound again after unbindView.
 */
package ru.tallerex.aeromik.rc;

import android.support.annotation.Nullable;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public abstract class Presenter<V extends IBaseView> {

    boolean inProgress = false;

    private V view;
    private final CompositeDisposable disposables = new CompositeDisposable();

    public void bindView(V view) {
        this.view = view;
    }

    // clear, not dispose, so the next bind can add subscriptions again
    public void unbindView() {
        disposables.clear();
        view = null;
    }

    @Nullable
    V view() {
        return view;
    }

    void unsubscribeOnUnbindView(Disposable disposable) {
        disposables.add(disposable);
    }

    void handleError(String message) {
        inProgress = false;
        final V v = view();
        if (v != null) {
            v.setProgress(false);
            v.showError(message);
        }
    }

    void handleError(Throwable e) {
        handleError(e.getMessage());
    }
}
