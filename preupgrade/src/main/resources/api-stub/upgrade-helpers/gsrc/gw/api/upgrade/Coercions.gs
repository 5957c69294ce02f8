package gw.api.upgrade

uses gw.lang.reflect.TypeSystem

/**
 * Helper for rewritten implicit coercions (see the CoercionsRemoval preupgrade step): each method
 * converts its argument the way the implicit coercion did, through the type system's coercion.
 */
class Coercions {

  static function cast<T>(value : Object) : T {
    return value as T
  }

  static function makeArray<T>(value : Object) : T[] {
    return TypeSystem.getCoercionManager().convertValue(value, T[]) as T[]
  }

  static function makeDateFrom(value : Object) : java.util.Date {
    return TypeSystem.getCoercionManager().convertValue(value, java.util.Date) as java.util.Date
  }

  static function makeCurrencyAmountFrom(value : Object) : gw.api.financials.CurrencyAmount {
    return TypeSystem.getCoercionManager().convertValue(value, gw.api.financials.CurrencyAmount) as gw.api.financials.CurrencyAmount
  }

  static function makeBooleanFrom(value : Object) : java.lang.Boolean {
    return TypeSystem.getCoercionManager().convertValue(value, java.lang.Boolean) as java.lang.Boolean
  }

  static function makeBooleanArray(value : Object) : java.lang.Boolean[] {
    return TypeSystem.getCoercionManager().convertValue(value, java.lang.Boolean[]) as java.lang.Boolean[]
  }

  static function makePBooleanFrom(value : Object) : boolean {
    return TypeSystem.getCoercionManager().convertValue(value, boolean) as boolean
  }

  static function makePBooleanArray(value : Object) : boolean[] {
    return TypeSystem.getCoercionManager().convertValue(value, boolean[]) as boolean[]
  }

  static function makeByteFrom(value : Object) : java.lang.Byte {
    return TypeSystem.getCoercionManager().convertValue(value, java.lang.Byte) as java.lang.Byte
  }

  static function makeByteArray(value : Object) : java.lang.Byte[] {
    return TypeSystem.getCoercionManager().convertValue(value, java.lang.Byte[]) as java.lang.Byte[]
  }

  static function makePByteFrom(value : Object) : byte {
    return TypeSystem.getCoercionManager().convertValue(value, byte) as byte
  }

  static function makePByteArray(value : Object) : byte[] {
    return TypeSystem.getCoercionManager().convertValue(value, byte[]) as byte[]
  }

  static function makeCharFrom(value : Object) : java.lang.Character {
    return TypeSystem.getCoercionManager().convertValue(value, java.lang.Character) as java.lang.Character
  }

  static function makeCharArray(value : Object) : java.lang.Character[] {
    return TypeSystem.getCoercionManager().convertValue(value, java.lang.Character[]) as java.lang.Character[]
  }

  static function makePCharFrom(value : Object) : char {
    return TypeSystem.getCoercionManager().convertValue(value, char) as char
  }

  static function makePCharArray(value : Object) : char[] {
    return TypeSystem.getCoercionManager().convertValue(value, char[]) as char[]
  }

  static function makeDoubleFrom(value : Object) : java.lang.Double {
    return TypeSystem.getCoercionManager().convertValue(value, java.lang.Double) as java.lang.Double
  }

  static function makeDoubleArray(value : Object) : java.lang.Double[] {
    return TypeSystem.getCoercionManager().convertValue(value, java.lang.Double[]) as java.lang.Double[]
  }

  static function makePDoubleFrom(value : Object) : double {
    return TypeSystem.getCoercionManager().convertValue(value, double) as double
  }

  static function makePDoubleArray(value : Object) : double[] {
    return TypeSystem.getCoercionManager().convertValue(value, double[]) as double[]
  }

  static function makeFloatFrom(value : Object) : java.lang.Float {
    return TypeSystem.getCoercionManager().convertValue(value, java.lang.Float) as java.lang.Float
  }

  static function makeFloatArray(value : Object) : java.lang.Float[] {
    return TypeSystem.getCoercionManager().convertValue(value, java.lang.Float[]) as java.lang.Float[]
  }

  static function makePFloatFrom(value : Object) : float {
    return TypeSystem.getCoercionManager().convertValue(value, float) as float
  }

  static function makePFloatArray(value : Object) : float[] {
    return TypeSystem.getCoercionManager().convertValue(value, float[]) as float[]
  }

  static function makeIntFrom(value : Object) : java.lang.Integer {
    return TypeSystem.getCoercionManager().convertValue(value, java.lang.Integer) as java.lang.Integer
  }

  static function makeIntArray(value : Object) : java.lang.Integer[] {
    return TypeSystem.getCoercionManager().convertValue(value, java.lang.Integer[]) as java.lang.Integer[]
  }

  static function makePIntFrom(value : Object) : int {
    return TypeSystem.getCoercionManager().convertValue(value, int) as int
  }

  static function makePIntArray(value : Object) : int[] {
    return TypeSystem.getCoercionManager().convertValue(value, int[]) as int[]
  }

  static function makeLongFrom(value : Object) : java.lang.Long {
    return TypeSystem.getCoercionManager().convertValue(value, java.lang.Long) as java.lang.Long
  }

  static function makeLongArray(value : Object) : java.lang.Long[] {
    return TypeSystem.getCoercionManager().convertValue(value, java.lang.Long[]) as java.lang.Long[]
  }

  static function makePLongFrom(value : Object) : long {
    return TypeSystem.getCoercionManager().convertValue(value, long) as long
  }

  static function makePLongArray(value : Object) : long[] {
    return TypeSystem.getCoercionManager().convertValue(value, long[]) as long[]
  }

  static function makeShortFrom(value : Object) : java.lang.Short {
    return TypeSystem.getCoercionManager().convertValue(value, java.lang.Short) as java.lang.Short
  }

  static function makeShortArray(value : Object) : java.lang.Short[] {
    return TypeSystem.getCoercionManager().convertValue(value, java.lang.Short[]) as java.lang.Short[]
  }

  static function makePShortFrom(value : Object) : short {
    return TypeSystem.getCoercionManager().convertValue(value, short) as short
  }

  static function makePShortArray(value : Object) : short[] {
    return TypeSystem.getCoercionManager().convertValue(value, short[]) as short[]
  }

  static function makeBigDecimalFrom(value : Object) : java.math.BigDecimal {
    return TypeSystem.getCoercionManager().convertValue(value, java.math.BigDecimal) as java.math.BigDecimal
  }

  static function makeBigDecimalArray(value : Object) : java.math.BigDecimal[] {
    return TypeSystem.getCoercionManager().convertValue(value, java.math.BigDecimal[]) as java.math.BigDecimal[]
  }

  static function makeBigIntegerFrom(value : Object) : java.math.BigInteger {
    return TypeSystem.getCoercionManager().convertValue(value, java.math.BigInteger) as java.math.BigInteger
  }

  static function makeBigIntegerArray(value : Object) : java.math.BigInteger[] {
    return TypeSystem.getCoercionManager().convertValue(value, java.math.BigInteger[]) as java.math.BigInteger[]
  }
}
