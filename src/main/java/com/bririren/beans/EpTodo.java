/*
 * Holds one to-do row whose identity rests only on recKey. The constructor taking a key lets a
 * bare instance stand in for lookups or removals from collections.
 */
package com.bririren.beans;

import java.math.BigDecimal;

/**
 * Row of table EP_TODO.
 */
public class EpTodo {

    private BigDecimal recKey;
    private String userId;
    private Character todoType;

    public EpTodo() {
    }

    public EpTodo(BigDecimal recKey) {
        this.recKey = recKey;
    }

    public BigDecimal getRecKey() {
        return recKey;
    }

    public void setRecKey(BigDecimal recKey) {
        this.recKey = recKey;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Character getTodoType() {
        return todoType;
    }

    public void setTodoType(Character todoType) {
        this.todoType = todoType;
    }

    @Override
    public boolean equals(Object object) {
        return object instanceof EpTodo && recKey != null && recKey.equals(((EpTodo) object).recKey);
    }

    @Override
    public int hashCode() {
        // It hashes only recKey, so it stays consistent with equals, and a null key hashes to 0.
        return recKey == null ? 0 : recKey.hashCode();
    }
}
