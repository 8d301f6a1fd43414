/*
 * An abstract layer that adds no members to WidgetBinder.
 */
package util.iterable;

import widget.WidgetBinder;

public abstract class AbstractIterableBase extends WidgetBinder {}
