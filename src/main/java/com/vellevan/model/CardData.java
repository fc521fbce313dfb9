package com.vellevan.model;

/**
 * 卡片数据 (NFCTool only creates it)
 */
public class CardData {
}
