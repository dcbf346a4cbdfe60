package unnamed;

// 空存根类
public class EmptyStub {
}
