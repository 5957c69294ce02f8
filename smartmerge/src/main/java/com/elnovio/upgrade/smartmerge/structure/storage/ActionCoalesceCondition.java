/*
 * Pairs start-action conditions with later action conditions. A condition made by forAction or
 * forCancelAction replaces a previous one only if that one came from forStartAction with the same
 * class. Cancel conditions also report discardIfCoalesced as true.
 */
package com.elnovio.upgrade.smartmerge.structure.storage;

public class ActionCoalesceCondition implements CoalesceCondition {

  private final Class<?> _actionType;
  private final Class<?> _coalesceToType;
  private final boolean _discardIfCoalesced;

  private ActionCoalesceCondition(Class<?> aActionClass, Class<?> coalesceToType, boolean discardIfCoalesced) {
    _actionType = aActionClass;
    _coalesceToType = coalesceToType;
    _discardIfCoalesced = discardIfCoalesced;
  }
  @Override
  public boolean shouldReplace(CoalesceCondition previous) {
    // Class objects are compared by identity. A start condition has a null coalesce target, so it
    // never replaces anything itself.
    return _coalesceToType != null &&
      previous instanceof ActionCoalesceCondition &&
      _coalesceToType == ((ActionCoalesceCondition) previous)._actionType;
  }

  @Override
  public boolean discardIfCoalesced() {
    return _discardIfCoalesced;
  }

  public static CoalesceCondition forStartAction(Class<?> actionClass) {
    return new ActionCoalesceCondition(actionClass, null, false);
  }

  public static CoalesceCondition forAction(Class<?> actionClass) {
    return new ActionCoalesceCondition(null, actionClass, false);
  }

  public static CoalesceCondition forCancelAction(Class<?> actionClass) {
    return new ActionCoalesceCondition(null, actionClass, true);
  }
}
