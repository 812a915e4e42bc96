/*
 * Defines action ids 0 through 9 and their Russian menu labels, along with an overridable list of
 * allowed actions that isActionsAvailable searches.
 */
package com.brabenix.v8.decoration;

public abstract class DecoratorActions {

    public static final int ACTION_CLONE = 0;
    public static final int ACTION_EDIT = 1;
    public static final int ACTION_CREATE = 2;
    public static final int ACTION_DELETE = 3;
    public static final int ACTION_ACTIVE = 4;
    public static final int ACTION_INACTIVE = 5;
    public static final int ACTION_VIEW = 6;
    public static final int ACTION_TO_DEVICE = 7;
    public static final int ACTION_TO_PHONE = 8;
    public static final int ACTION_SHARE = 9;

    /**
     * Listed in the order of the ACTION_ constants because getActionName indexes this array by
     * action id, so a new action needs its label at the matching position.
     */
    private static final String[] actionsNames = new String[] {
            "Клонировать", "Изменить", "Создать", "Удалить", "Активировать",
            "Деактивировать", "Посмотреть", "Копировать на эхолот", "Копировать на телефон",
            "Поделиться"
    };

    /**
     * Any id outside 0 to 9 returns "<undefined>" instead of throwing.
     */
    public static String getActionName(int action) {
        if (action < 0 || action >= actionsNames.length)
            return "<undefined>";
        return actionsNames[action];
    }

    /**
     * The base list is empty, so isActionsAvailable returns false for every action unless a
     * subclass overrides this.
     */
    public int[] getAvailableActions() {
        return new int[] {};
    }

    public boolean isActionsAvailable(int action) {
        for (int item : getAvailableActions()) {
            if (item == action)
                return true;
        }
        return false;
    }
}
