/*
 * Builds a cancelable dialog without a title from the sobre layout and fills its version field
 * with the installed package's versionName, showing "<?>" if the package lookup fails. Show only
 * displays the dialog already built in the constructor.
 */
package br.com.prirorex.nsgames;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.Window;
import android.widget.TextView;

class SobreDialog {
    private Dialog dialog;

    SobreDialog(Context ctx) {

        dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.sobre);
        dialog.setCancelable(true);

        TextView versao = dialog.findViewById(R.id.tv_versao);

        try {
            versao.setText(ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName);

        } catch (PackageManager.NameNotFoundException e) {
            versao.setText("<?>");
        }

    }

    void Show() {
        dialog.show();
    }

}
