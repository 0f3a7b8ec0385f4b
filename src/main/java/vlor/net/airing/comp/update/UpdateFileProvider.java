/*
 * Support-library FileProvider under its own class name, with no added behaviour.
 */
package vlor.net.airing.comp.update;

import android.support.v4.content.FileProvider;

public class UpdateFileProvider extends FileProvider {
}
