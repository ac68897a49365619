package com.allevia.quran.werd.model;

/**
 * One dhikr row: its id, its text and how many times it is said.
 */
public class Product {
    private final int id;
    private final String name;
    private final int counter;

    public Product(int id, String name, int counter) {
        this.id = id;
        this.name = name;
        this.counter = counter;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getCounter() {
        return counter;
    }
}
