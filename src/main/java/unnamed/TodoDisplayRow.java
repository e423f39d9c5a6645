package unnamed;

public final class TodoDisplayRow {
   public final TodoItem todo;
   public final int depth;
   public final boolean hasChildren;
   public final boolean isExpanded;
   public final int completedSubtasksCount;
   public final int totalSubtasksCount;

   public TodoDisplayRow(TodoItem todo, int depth, boolean hasChildren, boolean isExpanded, int completedSubtasksCount, int totalSubtasksCount) {
      this.todo = todo;
      this.depth = depth;
      this.hasChildren = hasChildren;
      this.isExpanded = isExpanded;
      this.completedSubtasksCount = completedSubtasksCount;
      this.totalSubtasksCount = totalSubtasksCount;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof TodoDisplayRow)) {
         return false;
      } else {
         TodoDisplayRow row = (TodoDisplayRow)other;
         if (!this.todo.equals(row.todo)) {
            return false;
         } else if (this.depth != row.depth) {
            return false;
         } else if (this.hasChildren != row.hasChildren) {
            return false;
         } else if (this.isExpanded != row.isExpanded) {
            return false;
         } else if (this.completedSubtasksCount != row.completedSubtasksCount) {
            return false;
         } else {
            return this.totalSubtasksCount == row.totalSubtasksCount;
         }
      }
   }

   @Override
   public final int hashCode() {
      // Every field that equals compares feeds into the hash, so equal rows always hash equally.
      // Changing the field set means updating equals, hashCode and toString together.
      int result = this.todo.hashCode() * 31;
      int withFlags = BooleanHashes.combine(BooleanHashes.combine(IntHashes.combine(this.depth, result, 31), 31, this.hasChildren), 31, this.isExpanded);
      int withCompleted = IntHashes.combine(this.completedSubtasksCount, withFlags, 31);
      return Integer.hashCode(this.totalSubtasksCount) + withCompleted;
   }

   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder("TodoDisplayRow(todo=");
      builder.append(this.todo).append(", depth=").append(this.depth).append(", hasChildren=").append(this.hasChildren).append(", isExpanded=").append(this.isExpanded).append(", completedSubtasksCount=").append(this.completedSubtasksCount).append(", totalSubtasksCount=").append(this.totalSubtasksCount).append(")");
      return builder.toString();
   }
}
