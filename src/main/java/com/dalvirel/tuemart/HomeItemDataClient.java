package com.dalvirel.tuemart;

/** A product of a merchant's store grid: the same fields as a product row of the lists. */
public class HomeItemDataClient extends HomeItemData {
}
