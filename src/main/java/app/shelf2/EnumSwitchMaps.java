/*
 * Lookup tables that turn the ordinals of three enums (storage results, network error types and
 * download task statuses) into fixed case numbers starting at 1. The static initializer fills them
 * once when the class loads. A switch can index a table with value.ordinal() and branch on the
 * number, so the case numbers stay the same even if the enum constants are reordered. Each table
 * is sized from values().length, so every ordinal has a slot, and any slot never assigned stays 0,
 * matching no case number.
 */
package app.shelf2;

import app.download.TaskStatus;
import app.network.ErrorType;
import app.storage.StorageResult;

public abstract class EnumSwitchMaps {
    /**
     * StorageResult maps SUCCESS to 1, INSUFFICIENT_SPACE to 2 and FAILED to 3. For example,
     * FAILED reads table[FAILED.ordinal()] = 3 wherever FAILED sits in the enum.
     */
    public static final int[] $SwitchMap$app$storage$StorageResult;
    /**
     * ErrorType maps seven constants, from INVALID_TOKEN as 1 to FORBIDDEN as 7, in the order
     * assigned below.
     */
    public static final int[] $SwitchMap$app$network$ErrorType;
    /**
     * TaskStatus maps PENDING to 1, RUNNING to 2, SUCCESS to 3 and FAILED to 4.
     */
    public static final int[] $SwitchMap$app$download$TaskStatus;

    static {
        $SwitchMap$app$storage$StorageResult = new int[StorageResult.values().length];
        try {
            // Each assignment has its own try. A constant absent from the enum at run time raises
            // NoSuchFieldError for that line only, leaving its slot at 0 and the other entries
            // filled.
            $SwitchMap$app$storage$StorageResult[StorageResult.SUCCESS.ordinal()] = 1;
        } catch (NoSuchFieldError ignore) {
        }
        try {
            $SwitchMap$app$storage$StorageResult[StorageResult.INSUFFICIENT_SPACE.ordinal()] = 2;
        } catch (NoSuchFieldError ignore) {
        }
        try {
            $SwitchMap$app$storage$StorageResult[StorageResult.FAILED.ordinal()] = 3;
        } catch (NoSuchFieldError ignore) {
        }
        $SwitchMap$app$network$ErrorType = new int[ErrorType.values().length];
        try {
            $SwitchMap$app$network$ErrorType[ErrorType.INVALID_TOKEN.ordinal()] = 1;
        } catch (NoSuchFieldError ignore) {
        }
        try {
            $SwitchMap$app$network$ErrorType[ErrorType.SESSION_EXPIRED.ordinal()] = 2;
        } catch (NoSuchFieldError ignore) {
        }
        try {
            $SwitchMap$app$network$ErrorType[ErrorType.SERVER_ERROR.ordinal()] = 3;
        } catch (NoSuchFieldError ignore) {
        }
        try {
            $SwitchMap$app$network$ErrorType[ErrorType.UNKNOWN_ERROR.ordinal()] = 4;
        } catch (NoSuchFieldError ignore) {
        }
        try {
            $SwitchMap$app$network$ErrorType[ErrorType.SERVER_UNREACHABLE.ordinal()] = 5;
        } catch (NoSuchFieldError ignore) {
        }
        try {
            $SwitchMap$app$network$ErrorType[ErrorType.UNAUTHORIZED.ordinal()] = 6;
        } catch (NoSuchFieldError ignore) {
        }
        try {
            $SwitchMap$app$network$ErrorType[ErrorType.FORBIDDEN.ordinal()] = 7;
        } catch (NoSuchFieldError ignore) {
        }
        $SwitchMap$app$download$TaskStatus = new int[TaskStatus.values().length];
        try {
            $SwitchMap$app$download$TaskStatus[TaskStatus.PENDING.ordinal()] = 1;
        } catch (NoSuchFieldError ignore) {
        }
        try {
            $SwitchMap$app$download$TaskStatus[TaskStatus.RUNNING.ordinal()] = 2;
        } catch (NoSuchFieldError ignore) {
        }
        try {
            $SwitchMap$app$download$TaskStatus[TaskStatus.SUCCESS.ordinal()] = 3;
        } catch (NoSuchFieldError ignore) {
        }
        try {
            $SwitchMap$app$download$TaskStatus[TaskStatus.FAILED.ordinal()] = 4;
        } catch (NoSuchFieldError ignore) {
        }
    }
}
