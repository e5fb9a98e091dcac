/*
 * Hands the test button's action of UpgradeConnectionTestPanel to its jButton1_actionPerformed.
 */
package oracle.wh.ui.install.assistant.wizards.upgrade;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Passes every action event it receives, unchanged, to the panel's jButton1_actionPerformed.
 */
class UpgradeConnectionTestPanel_jButton1_actionAdapter implements ActionListener {
  private UpgradeConnectionTestPanel adaptee;

  UpgradeConnectionTestPanel_jButton1_actionAdapter(UpgradeConnectionTestPanel adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jButton1_actionPerformed(e);
  }
}
