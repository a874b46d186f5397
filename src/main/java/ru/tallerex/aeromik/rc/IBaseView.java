/*
 * Smallest set of calls every screen offers its presenter: progress and errors.
 */
package ru.tallerex.aeromik.rc;

public interface IBaseView {

    void setProgress(boolean progress);

    void showError(String message);
}
