/*
 * Base activity of the Flutter host. Back presses go through an OnBackPressedDispatcher, made on
 * first use by ComponentLambda, which from API 33 registers with the window's back dispatcher once
 * the activity is created; with no enabled callback the press falls back to Activity's own.
 * reportFullyDrawn reaches the FullyDrawnReporter on the decor view's next draw. A lifecycle and a
 * saved-state registry back the SavedStateViewModelFactory it hands out.
 */
package activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.HasDefaultViewModelProviderFactory;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ReportFragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.savedstate.SavedStateRegistry;
import androidx.savedstate.SavedStateRegistryController;
import androidx.savedstate.SavedStateRegistryOwner;

public class ComponentActivity extends Activity
    implements SavedStateRegistryOwner, HasDefaultViewModelProviderFactory {
  private final LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);
  private final SavedStateRegistryController savedStateRegistryController =
      SavedStateRegistryController.create(this);
  public final DecorDrawListener reportFullyDrawnExecutor = new DecorDrawListener(this);
  public final FullyDrawnReporter fullyDrawnReporter =
      (FullyDrawnReporter) new ComponentLambda(this, 2).invoke();
  private OnBackPressedDispatcher onBackPressedDispatcher;

  /** Activity's own back handling, for the dispatcher's fallback. */
  public static void callSuperOnBackPressed(ComponentActivity owner) {
    owner.superOnBackPressed();
  }

  /** Ties the dispatcher to the window's back dispatcher when the activity is created (API 33+). */
  public static void addObserverForBackInvoker(
      ComponentActivity owner, OnBackPressedDispatcher dispatcher) {
    owner.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
      if (event == Lifecycle.Event.ON_CREATE) {
        dispatcher.setOnBackInvokedDispatcher(owner.getOnBackInvokedDispatcher());
      }
    });
  }

  private void superOnBackPressed() {
    super.onBackPressed();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    savedStateRegistryController.performRestore(savedInstanceState);
    super.onCreate(savedInstanceState);
    ReportFragment.injectIfNeededIn(this);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    savedStateRegistryController.performSave(outState);
  }

  @Override
  public Lifecycle getLifecycle() {
    return lifecycleRegistry;
  }

  @Override
  public SavedStateRegistry getSavedStateRegistry() {
    return savedStateRegistryController.getSavedStateRegistry();
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return (ViewModelProvider.Factory) new ComponentLambda(this, 0).invoke();
  }

  public final OnBackPressedDispatcher getOnBackPressedDispatcher() {
    if (onBackPressedDispatcher == null) {
      onBackPressedDispatcher = (OnBackPressedDispatcher) new ComponentLambda(this, 3).invoke();
    }
    return onBackPressedDispatcher;
  }

  @Override
  public void onBackPressed() {
    getOnBackPressedDispatcher().onBackPressed();
  }

  @Override
  public void setContentView(View view) {
    reportFullyDrawnExecutor.addDrawListenerOnce(getWindow().getDecorView());
    super.setContentView(view);
  }

  @Override
  public void reportFullyDrawn() {
    super.reportFullyDrawn();
    fullyDrawnReporter.fullyDrawnReported();
  }

  public void invalidateMenu() {
    invalidateOptionsMenu();
  }
}
