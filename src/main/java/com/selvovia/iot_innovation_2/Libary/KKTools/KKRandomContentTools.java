/*
 * Picks one element of an array with probability proportional to its weight, using a single shared
 * Random.
 */
package com.selvovia.iot_innovation_2.Libary.KKTools;

import java.util.Random;

/**
 * 随机内容工具
 */
public class KKRandomContentTools {

    private static final Random random = new Random();

    /**
     * 按权重随机取一个内容，如 {true, false} 与 {70, 30}：70% 取 true
     * @param contents 内容数组
     * @param weights 对应的权重
     */
    public static Object randomContentWithContentArray(Object[] contents, int[] weights) {
        int total = 0;
        for (int weight : weights) {
            total += weight;
        }
        // nextInt throws IllegalArgumentException if the weights sum to zero or less. With weights
        // {70, 30}, draws 0 to 69 return the first content and 70 to 99 the second.
        int number = random.nextInt(total);
        for (int i = 0; i < contents.length; i++) {
            number -= weights[i];
            if (number < 0) {
                return contents[i];
            }
        }
        return null;
    }
}
