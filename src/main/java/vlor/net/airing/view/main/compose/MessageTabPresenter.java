/*
 * Paged presenter for the simple tab view that adds nothing to its base class.
 */
package vlor.net.airing.view.main.compose;

import vlor.net.airing.view.base.paged.PagedPresenterBase;
import vlor.net.airing.view.main.navigation.SimpleContract;

public class MessageTabPresenter extends PagedPresenterBase<SimpleContract.SimpleView> implements SimpleContract.SimplePresenter{
}
