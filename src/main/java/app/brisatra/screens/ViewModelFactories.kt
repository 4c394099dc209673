package app.brisatra.screens

import com.brisatra.core.AppViewModelFactory
import com.brisatra.core.pub.Brisatra

object ViewModelFactories {
  /**
   * Throws NullPointerException when Brisatra.viewModelFactory is unset.
   */
  fun getViewModelFactory(): AppViewModelFactory = Brisatra.viewModelFactory!!
}
