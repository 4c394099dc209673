/*
 * Holds two optional no-argument callbacks, fixed at construction, together with an Integer
 * LiveData that starts with no value set.
 */
package app.brisatra.screens;

import androidx.lifecycle.MutableLiveData;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ActionPairViewModel extends DismissibleViewModel {
  @Nullable public final Function0<Unit> firstCallback;
  @Nullable public final Function0<Unit> secondCallback;
  @NotNull public final MutableLiveData<Integer> liveData;

  public ActionPairViewModel(@Nullable Function0<Unit> first, @Nullable Function0<Unit> second) {
    super();
    this.firstCallback = first;
    this.secondCallback = second;
    // A MutableLiveData built with the no-argument constructor holds no value, so observers get
    // nothing until a value is set or posted.
    this.liveData = new MutableLiveData();
  }
}
