/* Stand-in for the vendor's mobile framework (com.huawei.mjet): a screen that can build framework dialogs. */
package com.huawei.mjet.widget.dialog;

public interface IDialogContext {
	MPDialogFactory getDialogFactory();
}
