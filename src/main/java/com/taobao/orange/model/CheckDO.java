/*
 * Single validity check that a model object answers; AppSnapshotDO implements it.
 */
package com.taobao.orange.model;

public interface CheckDO {
    boolean checkValid();
}
