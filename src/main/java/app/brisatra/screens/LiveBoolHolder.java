/*
 * Holds one Boolean LiveData, created empty, so observers get nothing until a value is set.
 */
package app.brisatra.screens;

import androidx.lifecycle.MutableLiveData;

import org.jetbrains.annotations.NotNull;

public final class LiveBoolHolder {
  @NotNull public final MutableLiveData<Boolean> liveData = new MutableLiveData();
}
