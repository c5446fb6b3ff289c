/*
 * A JSeparator under the KC name, adding nothing of its own.
 */
package com.calrovik.commons.kcomponents;

import javax.swing.JSeparator;

public class KCSeparator extends JSeparator {
}
