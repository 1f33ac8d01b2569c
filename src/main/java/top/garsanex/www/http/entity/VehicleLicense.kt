/*
 * Holds recognised licence fields, each wrapped in a Word whose words string carries the text;
 * words_result may be null.
 */
package top.garsanex.www.http.entity

/**
 * 行驶证识别结果
 */
class VehicleLicense(val words_result: WordsResult?) {

    class WordsResult(
        val 号牌号码: Word,
        val 车辆类型: Word,
        val 使用性质: Word,
        val 所有人: Word,
        val 车辆识别代号: Word,
        val 发动机号码: Word,
        val 注册日期: Word
    )

    class Word(val words: String)
}
