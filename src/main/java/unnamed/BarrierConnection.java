/*
 * Links the node in h into a graph of nodes taken from the widget b and from b.a0, using the
 * e-side nodes when p1() returns 1 and the f-side nodes otherwise. d() builds the links, a()
 * recomputes h from its first source node, and e() hands h.g back to the widget through j1 or k1
 * on the same p1() test.
 */
package unnamed;

public class BarrierConnection extends gv3 {
	
	public BarrierConnection(j00 widget) {
		super(widget);
		widget.e.f();
		widget.f.f();
		this.f = ((m51)widget).p1();
	}
	
	@Override
	public void f() {
		this.h.c();
	}
	
	@Override
	public void a(yb0 dependency) {
		cc0 node = this.h;
		if (node.c && !node.j) {
			cc0 target = ((cc0) node.l.get(0));
			m51 guide = ((m51) this.b);
			// Adding 0.5 before the cast rounds half up for non-negative products: g 101 and s1()
			// 0.3 give 30.3, then 30.8, then 30. Relies on node.l holding at least one node.
			int n = (int)(0.5f + target.g * guide.s1());
			this.h.d(n);
		}
	}
	
	@Override
	public boolean m() {
		return false;
	}
	
	@Override
	public void d() {
		m51 guide = (m51)b;
		int begin = guide.q1();
		int end = guide.r1();
		guide.s1();
		if (guide.p1() == 1) {
			if (begin != -1) {
				this.h.l.add(this.b.a0.e.h);
				this.b.a0.e.h.k.add(this.h);
				this.h.f = begin;
			} else if (end != -1) {
				this.h.l.add(this.b.a0.e.i);
				this.b.a0.e.i.k.add(this.h);
				this.h.f = -end;
			} else {
				this.h.b = true;
				this.h.l.add(this.b.a0.e.i);
				this.b.a0.e.i.k.add(this.h);
			}
			addTarget(this.b.e.h);
			addTarget(this.b.e.i);
		} else {
			if (begin != -1) {
				this.h.l.add(this.b.a0.f.h);
				this.b.a0.f.h.k.add(this.h);
				this.h.f = begin;
			} else if (end != -1) {
				this.h.l.add(this.b.a0.f.i);
				this.b.a0.f.i.k.add(this.h);
				this.h.f = -end;
			} else {
				this.h.b = true;
				this.h.l.add(this.b.a0.f.i);
				this.b.a0.f.i.k.add(this.h);
			}
			addTarget(this.b.f.h);
			addTarget(this.b.f.i);
		}
	}
	
	public final void addTarget(cc0 node) {
		this.h.k.add(node);
		node.l.add(this.h);
	}
	
	@Override
	public void e() {
		int n = ((m51)b).p1();
		if (n == 1) {
			b.j1(h.g);
		} else {
			b.k1(h.g);
		}
	}
}
