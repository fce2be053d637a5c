/*
 * A view model that only holds a private navigation controller.
 */
package map

import androidx.lifecycle.ViewModel
import app.guide.NavigationController

class NavigatorViewModel(
    private val navigator: NavigationController
) : ViewModel()
