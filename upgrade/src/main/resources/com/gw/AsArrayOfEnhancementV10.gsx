package com.gw
{{#comments}}

// {{{.}}}
{{/comments}}

/**
 * Written by the upgrade tools (ChangeArrayCastsToEnhancement step): array casts
 * "<expression> as <Type>[]" were rewritten as "<expression>.asArrayOf(<Type>)".
 */
enhancement AsArrayOfEnhancementV10 : Object {

  function asArrayOf<T>(componentType : Type<T>) : T[] {
    var elements : Object = this typeis java.util.Collection ? this.toArray() : this
    var length = java.lang.reflect.Array.getLength(elements)
    var result = componentType.makeArrayInstance(length) as T[]
    for (i in 0..|length) {
      result[i] = java.lang.reflect.Array.get(elements, i) as T
    }
    return result
  }
}
