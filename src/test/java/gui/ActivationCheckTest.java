package gui;

import static org.assertj.core.api.Assertions.assertThat;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.util.Arrays;
import java.util.Optional;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

import monitor1.WinRegister;

/**
 * The activation check at the start of the Service Tool: an unregistered machine gets the
 * activation dialog, and a wrong register code is refused without registering the machine.
 */
class ActivationCheckTest {

    @Test
    void unregisteredStartShowsTheDialogAndRefusesAWrongCode() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
        Assumptions.assumeFalse(new File(WinRegister.REGISTER_FILE).exists(), "machine registered");
        SwingUtilities.invokeLater(() -> new CheckRegister().validateReg2());
        Dialog_Activation dialog = (Dialog_Activation) waitForWindow(Dialog_Activation.class);
        try {
            SwingUtilities.invokeLater(() -> {
                dialog.tfActivate.setText("123456");
                dialog.btOK.doClick();
            });
            JDialog error = (JDialog) waitForWindow(JDialog.class);
            assertThat(((JOptionPane) error.getContentPane().getComponent(0)).getMessageType()).isEqualTo(JOptionPane.ERROR_MESSAGE);
            SwingUtilities.invokeAndWait(error::dispose);
            SwingUtilities.invokeAndWait(() -> { });
            assertThat(dialog.isShowing()).isTrue();
            assertThat(dialog.tfActivate.getText()).isEmpty();
            assertThat(new File(WinRegister.REGISTER_FILE)).doesNotExist();
        } finally {
            // closed without its Cancel button, which ends the program
            SwingUtilities.invokeAndWait(dialog::dispose);
        }
    }

    private static Window waitForWindow(Class<?> type) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            Optional<Window> w = Arrays.stream(Window.getWindows())
                    .filter(x -> x.getClass() == type && x.isShowing()).findFirst();
            if (w.isPresent()) {
                return w.get();
            }
            Thread.sleep(50);
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }
}
